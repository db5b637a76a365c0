/*
 * Supplies suggestion rows for a Filterable list widget: each item is a string map whose "source"
 * value (partner, web, history or bookmarks) chooses the row's icon, colors, padding and visible
 * text lines, with "title" and "url" giving the text. setData installs the list by reference and
 * clearData empties that same list in place. The filter does no matching; it copies the current
 * list and only tells observers whether it has items, so the rows always show whatever setData
 * last provided.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.perkmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlSuggestionAdapter extends BaseAdapter implements Filterable {
	Context context;
	List<Map<String, String>> cur_list = new ArrayList<Map<String, String>>();
	String[] mFrom;
	LayoutInflater inflater;
	int mResource;
	int[] mTo;

	public UrlSuggestionAdapter(Context context) {
		this.context = context;
	}

	public void setData(
			List<Map<String, String>> data,
			int layout,
			String[] from, int[] to) {
		// The list is kept by reference, so clearData later empties the caller's list too; no
		// change notification is sent here.
		cur_list = data;
		mFrom = from;
		mTo = to;
		mResource = layout;

	}

	public void clearData() {
		// A null or empty list is left untouched, and clearing does not notify observers.
		if (cur_list != null)
			if (cur_list.size() > 0)
				cur_list.clear();
	}

	/**
	 * Holds the item of the most recent getView call and is overwritten on every bind.
	 */
	Map<String, String> item;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding, such as a map without a "source" key making equals throw,
		// is caught and the view is returned as it stands.
		try {
			item = cur_list.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated against parent with false so the row gets the parent's layout params
				// without being attached to it.
				convertView = inflater.inflate(R.layout.two_line_autocomplete, parent,
						false);
				viewHolder.imageView = convertView
						.findViewById(R.id.AutocompleteImageView);
				viewHolder.titleText = convertView
						.findViewById(R.id.title);
				viewHolder.urlText = convertView
						.findViewById(R.id.url);
				viewHolder.pointsText = convertView
						.findViewById(R.id.points);
				convertView.setTag(viewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (item == null) {
				return convertView;
			} else {

				// A row recycled from a web row gets back the icon padding and url size (13sp) of
				// the layout; the web branch sets its own again
				viewHolder.imageView.setPadding(0, 0, 0, 0);
				viewHolder.urlText.setTextSize(13);
				// Partner rows show title and url on their own background color with the merchant
				// icon; the points line is INVISIBLE, so it still takes space.
				if (item.get("source").equals("partner")) {
					// Paddings are reset to 0 because a recycled row may still carry the 21-pixel
					// url padding set for web rows.
					viewHolder.titleText.setPadding(0, 0, 0, 0);
					viewHolder.urlText.setPadding(0, 0, 0, 0);
					viewHolder.titleText.setVisibility(View.VISIBLE);
					viewHolder.urlText.setVisibility(View.VISIBLE);
					viewHolder.pointsText.setVisibility(View.INVISIBLE);
					viewHolder.pointsText.setTextColor(Color
							.parseColor("#647b3d"));
					viewHolder.urlText.setTextColor(context.getResources()
							.getColor(R.color.urlcolor));
					viewHolder.titleText.setText(item.get("title"));
					viewHolder.urlText.setText(item.get("url"));
					viewHolder.pointsText.setText("");
					viewHolder.color = Color.parseColor("#f4fbe9");
					viewHolder.imageView.setBackgroundResource(R.drawable.icon_perkmerchant);

					// The chosen color is stored in the holder as well as applied to the row.
					convertView.setBackgroundColor(viewHolder.color);
				} else if (item.get("source").equals("web")) {

					// Web rows show only the url line, at size 18 and padded 21 top and bottom,
					// with the search icon; the title line is GONE.
					viewHolder.imageView.setPadding(0, 7, 0, 12);
					viewHolder.imageView.setBackgroundResource(R.drawable.icon_search);
					viewHolder.urlText.setVisibility(View.VISIBLE);
					viewHolder.pointsText.setVisibility(View.GONE);
					viewHolder.titleText.setVisibility(View.GONE);
					viewHolder.urlText.setPadding(0, 21, 0, 21);
					viewHolder.color = Color.WHITE;
					viewHolder.urlText.setTextColor(Color.BLACK);
					viewHolder.urlText.setTextSize(18);
					viewHolder.urlText.setText(item.get("url"));
					convertView.setBackgroundColor(viewHolder.color);

				} else if (item.get("source").equals("history")) {
					// History and bookmark rows differ only in their icon: both show title and url
					// on white with the points line GONE.
					viewHolder.titleText.setPadding(0, 0, 0, 0);
					viewHolder.urlText.setPadding(0, 0, 0, 0);
					viewHolder.pointsText.setVisibility(View.GONE);
					viewHolder.titleText.setVisibility(View.VISIBLE);
					viewHolder.urlText.setVisibility(View.VISIBLE);
					viewHolder.imageView
					.setBackgroundResource(R.drawable.webpage);
					viewHolder.urlText.setTextColor(context.getResources()
							.getColor(R.color.urlcolor));
					viewHolder.titleText.setText(item.get("title"));
					viewHolder.urlText.setText(item.get("url"));
					viewHolder.color = Color.WHITE;

					convertView.setBackgroundColor(viewHolder.color);
				} else if (item.get("source").equals("bookmarks")) {
					viewHolder.titleText.setPadding(0, 0, 0, 0);
					viewHolder.urlText.setPadding(0, 0, 0, 0);
					viewHolder.imageView
					.setBackgroundResource(R.drawable.icon_bookmarks);


					viewHolder.pointsText.setVisibility(View.GONE);
					viewHolder.titleText.setVisibility(View.VISIBLE);
					viewHolder.urlText.setVisibility(View.VISIBLE);
					viewHolder.urlText.setTextColor(context.getResources()
							.getColor(R.color.urlcolor));
					viewHolder.titleText.setText(item.get("title"));
					viewHolder.urlText.setText(item.get("url"));
					viewHolder.color = Color.WHITE;
					convertView.setBackgroundColor(viewHolder.color);
				}
			}
		}

		catch(Exception e)
		{
		}
		return convertView;
	}

	private ArrayList<Map<String, ?>> mfinaldata = null;
	private List<String> listResult;

	@Override
	public int getCount() {
		// setData must not be given null, since getCount reads its size directly.
		return cur_list.size();
	}

	@Override
	public Object getItem(int position) {
		return cur_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	private static class ViewHolder {
		protected ImageView imageView;
		protected TextView titleText, urlText, pointsText;
		protected int color;
	}

	@Override
	public Filter getFilter() {
		// A new Filter is made on every call.
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// The filtered values are never applied back; a count above 0 calls
				// notifyDataSetChanged, while null or zero results call notifyDataSetInvalidated.
				if ((results != null) && (results.count > 0)) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on Filter's worker thread and ignores the constraint: cur_list is copied
				// into a new list, so three suggestions give count 3.
				FilterResults filterResults = new FilterResults();

				// no filtering: every current suggestion is passed through
				mfinaldata = new ArrayList<Map<String, ?>>(cur_list);

				filterResults.values = mfinaldata;
				filterResults.count = mfinaldata.size();

				return filterResults;
			}
		};

		return filter;
	}

}

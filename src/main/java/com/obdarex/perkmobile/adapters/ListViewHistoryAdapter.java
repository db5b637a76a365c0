/*
 * Turns a list of HistoryItem objects into rows of title and URL, using the same row layout as the
 * bookmark list. The icon is replaced when the type is "bookmark". Titles and URLs of two
 * characters or fewer are not written, so those rows keep whatever text the layout defines.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.models.HistoryItem;

import java.util.List;

public class ListViewHistoryAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private List<HistoryItem> historyList;
    private String type = "";

    public ListViewHistoryAdapter(List<HistoryItem> itemList, Context con, String type) {
        super();
        this.context = con;
        this.historyList = itemList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        HistoryItem historyItem = historyList.get(position);
        // The ID is the item's hashCode, so items that hash alike share an ID.
        return historyItem.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row with a null parent on each call; convertView is ignored, so the skipped
        // setText calls below cannot leave another position's text behind.
        View vi = inflater.inflate(R.layout.custom_listview_history_item, null);
        ImageView icon = vi.findViewById(R.id.faviconimage);

        if (type.equals("bookmark"))
            icon.setImageResource(R.drawable.btn_browser_newbookmark_disabled);
        TextView url = vi.findViewById(R.id.urltext);
        TextView title = vi.findViewById(R.id.titletext);
        // A length above 2 is required, so "ab" is not shown while "abc" is; getTitle and getUrl
        // must not return null, or length() throws.
        if (historyList.get(position).getTitle().length() > 2) {
            title.setText(historyList.get(position).getTitle());
        }
        if (historyList.get(position).getUrl().length() > 2) {
            url.setText(historyList.get(position).getUrl());
        }
        return vi;
    }

}

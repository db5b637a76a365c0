/*
 * Shows sweepstakes as grid cells built from custom_gridview, reusing each cell's views through a
 * ViewHolder kept in the view tag. For each position it picks a points or token icon from the
 * currency type, shows the price per entry and the title, then fills the timer line with either
 * the entries left or the time until an end time given in epoch seconds. More than a day left is
 * shown in whole days; a day or less starts a one-second CountDownTimer that rewrites the line as
 * hours, minutes and seconds. The image is loaded by URL when one is given and hidden otherwise.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.models.SweepstakesModel;
import com.obdarex.perkmobile.utils.ImageLoader;

import java.util.ArrayList;

public class SweepstakesAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;

	String[] entryLabels = null;
	String[] entryCounts = { "1", "5", "10", "25", "50" };
	ArrayAdapter<String> adapter_entries = null;
	ArrayList<SweepstakesModel> sweeps = new ArrayList<SweepstakesModel>();
	/**
	 * Caches the cell's views so findViewById runs only when a cell is first inflated.
	 */
	private static class ViewHolder {
		protected ImageView thumbnail, iv_rewardsRow_token,
		iv_rewardsRow_point;
		protected TextView priceText, title, grid_item_sweepsTimer;
		protected CountDownTimer timer;
	}

	public SweepstakesAdapter(Context context, ArrayList<SweepstakesModel> lsweeps) {
		this.context = context;
		// The caller's list is kept by reference, so getCount follows later changes to it.
		sweeps=lsweeps;	
	}

	@Override
	public int getCount() {
		return sweeps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A view without a tag is rebuilt too, because the holder is read back from the tag and
		// must not be null.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_gridview, null);
			viewHolder.thumbnail = convertView
					.findViewById(R.id.grid_sweeps_image);

			viewHolder.priceText = convertView
					.findViewById(R.id.grid_item_rewardprice);

			viewHolder.title = convertView
					.findViewById(R.id.grid_item_rewardTitle);

			viewHolder.iv_rewardsRow_token = convertView
					.findViewById(R.id.iv_rewardsRow_token);

			viewHolder.iv_rewardsRow_point = convertView
					.findViewById(R.id.iv_rewardsRow_point);
			viewHolder.grid_item_sweepsTimer = convertView
					.findViewById(R.id.grid_item_sweepsTimer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.grid_item_sweepsTimer.setVisibility(View.VISIBLE);
		// Reset because a recycled cell may still count down, or show the time or clock of the
		// sweepstake it showed before.
		if (viewHolder.timer != null) {
			viewHolder.timer.cancel();
		}
		viewHolder.grid_item_sweepsTimer.setText("");
		viewHolder.grid_item_sweepsTimer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Get Sweepstake currency type

		if (sweeps.get(position).getSweepsCurrencyType().equalsIgnoreCase("points")) {

			viewHolder.iv_rewardsRow_token.setVisibility(View.GONE);
			viewHolder.iv_rewardsRow_point.setVisibility(View.VISIBLE);

		} else
		{
			// Every currency type other than "points", compared ignoring case, shows the token
			// icon.
			viewHolder.iv_rewardsRow_token.setVisibility(View.VISIBLE);
			viewHolder.iv_rewardsRow_point.setVisibility(View.GONE);
		}
		// Reset because a recycled cell may have hidden its thumbnail for a sweepstake with no
		// image.
		viewHolder.thumbnail.setVisibility(View.VISIBLE);

		// For example a price of 10 shows as "10 per entry".
		viewHolder.priceText.setText(sweeps.get(position).getSweepsPrice()
				+ " per entry");
		viewHolder.title.setText(sweeps.get(position).getSweepsTitle());

		// set the timer text

		String check_type = sweeps.get(position).getSweepsType();
		// Entry-limited sweepstakes show a count instead of a time: the remaining number in black
		// followed by " entries left" in gray, e.g. "12 entries left".
		if (check_type.equalsIgnoreCase("entry")) {

			Spannable word = new SpannableString(sweeps.get(position)
					.getSweepsNoOfEntryRemain());
			word.setSpan(new ForegroundColorSpan(Color.BLACK), 0, word.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.grid_item_sweepsTimer.setText(word);
			Spannable wordTwo = new SpannableString(" entries left");
			wordTwo.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
					wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.grid_item_sweepsTimer.append(wordTwo);
		} else if (sweeps.get(position).getSweepsEndtime() != null
				&& !sweeps.get(position).getSweepsEndtime().equals("0")
				&& sweeps.get(position).getSweepsEndtime().length() > 0) {

			try {
				// The end time is compared with the clock in seconds; this branch needs strictly
				// more than 86400 seconds left, so exactly one day falls to the countdown.
				if (Integer.parseInt(sweeps.get(position).getSweepsEndtime())
						- (System.currentTimeMillis() / 1000L) > 86400L) {
					// Whole days left, rounded down: 200000 seconds left gives 2 and shows "2
					// Days"; 90000 seconds gives 1, which gets the red clock and the singular "1
					// Day".
					int remainingDays = (int) ((Integer
							.parseInt(sweeps.get(position).getSweepsEndtime()) - (System
									.currentTimeMillis() / 1000L)) / 86400);

					if (remainingDays == 1) {
						viewHolder.grid_item_sweepsTimer
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.sweeps_clock_red, 0, 0, 0);
						viewHolder.grid_item_sweepsTimer
						.setCompoundDrawablePadding(10);
						viewHolder.grid_item_sweepsTimer.setText("1 Day");
						viewHolder.grid_item_sweepsTimer
						.setTextColor(Color.parseColor("#ee3953"));
					} else {
						viewHolder.grid_item_sweepsTimer
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.sweeps_clock_green, 0, 0, 0);
						viewHolder.grid_item_sweepsTimer
						.setCompoundDrawablePadding(10);
						viewHolder.grid_item_sweepsTimer.setText(String
								.valueOf(remainingDays) + " Days");
						viewHolder.grid_item_sweepsTimer
						.setTextColor(Color.parseColor("#69d06e"));
					}
				} else {
					// With 86400 seconds or fewer left the icon and text are set red first; the
					// timer runs for the seconds left times 1000 milliseconds, ticking once a
					// second.
					viewHolder.grid_item_sweepsTimer
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.sweeps_clock_red, 0, 0, 0);
					viewHolder.grid_item_sweepsTimer
					.setCompoundDrawablePadding(10);
					viewHolder.grid_item_sweepsTimer
					.setTextColor(Color.parseColor("#ee3953"));

					// less than a day left: count down as h:m:s
					viewHolder.timer = new CountDownTimer((Integer.parseInt(sweeps
							.get(position).getSweepsEndtime()) - (System
									.currentTimeMillis() / 1000L)) * 1000, 1000) {

						@Override
						public void onTick(long l) {
							// l is milliseconds remaining: with 50000 seconds left l is 50000000,
							// giving 20 seconds, 53 minutes and 13 hours, shown as "13:53:20";
							// fields are not zero-padded, so 5 seconds prints as "5".
							int seconds = (int) (l / 1000) % 60;

							int minutes = (int) ((l / 60000) % 60);

							int hours = (int) ((l / 3600000) % 24);

							viewHolder.grid_item_sweepsTimer.setText(String
									.format("%d:%d:%d", hours, minutes,
											seconds));
						}

						@Override
						public void onFinish() {

						}
					}.start();
				}
			} catch (Exception e) {
				// A non-numeric end time makes parseInt throw; the stack trace is printed and the
				// timer line stays empty.
				e.printStackTrace();
			}

		}

		// Only a non-empty URL is loaded; otherwise the thumbnail is made INVISIBLE, which keeps
		// its space in the cell.
		if (sweeps.get(position).getSweepsImage() != null
				&& sweeps.get(position).getSweepsImage().length() > 0) {
			// Display the sweeps image

			ImageLoader imageLoader = new ImageLoader(context);
			imageLoader.DisplayImage(sweeps.get(position).getSweepsImage(),
					viewHolder.thumbnail);
		} else {
			// Hide the sweeps image
			viewHolder.thumbnail.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}

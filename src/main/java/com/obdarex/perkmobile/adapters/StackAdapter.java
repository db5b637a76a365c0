/*
 * Binds a list of Card objects to rows inflated from card_ex, each showing the card's title, its
 * bitmap preview and a normal or private tab background. Every tap, swipe dismiss, close-button
 * press or touch-down on the close area is handed back to the same Card along with the row
 * position captured when the row was bound, so the card decides what opening or closing does. The
 * list is held by reference: the whole-list setItems swaps it and refreshes, while the
 * position-based setItems only replaces one element.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.listeners.SwipeDismissTouchListener;
import com.obdarex.perkmobile.models.Card;

import java.util.ArrayList;

public class StackAdapter extends BaseAdapter {

	private ArrayList<Card> mStacks;
	private Context mContext;

	public StackAdapter(Context context, ArrayList<Card> stacks) {
		mContext = context;
		// The caller's list is kept, not copied, so later changes to it show up in getCount and
		// getItem.
		mStacks = stacks;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// position is fixed at bind time and captured by every listener below; since each call
		// re-registers all of them, a recycled row never keeps callbacks for its previous card.
			if (convertView == null) { // if it's not recycled,
				// initialize some attributes
				convertView = mInflater.inflate(R.layout.card_ex, null);
			}

			// set the data to be displayed

			final Card card = getItem(position);
			TextView txt = convertView
					.findViewById(R.id.title);
			txt.setText(card.getTitle());

			// setImageBitmap runs before getImageBitmap is read; when that still yields null the
			// image is set transparent so a recycled row does not show another card's picture.
			card.setImageBitmap();
			ImageView img = convertView
					.findViewById(R.id.description);
			if (card.getImageBitmap() != null) {
				img.setImageBitmap(card.getImageBitmap());
			} else {
				img.setImageResource(android.R.color.transparent);
			}
			RelativeLayout tabBg=convertView.findViewById(R.id.tab);
			if(card.getWebView().isPrivateTab)
				tabBg.setBackgroundResource(R.drawable.bg_incognito_active_tab);
			else{
				tabBg.setBackgroundResource(R.drawable.bg_active_tab);
			}

			convertView.setTag(card);
			// The card's web view id becomes this row's position, e.g. the third row gives id 2.
			card.getWebView().setId(position);
			convertView.setFocusable(true);
			convertView.setClickable(true);
			convertView.setOnTouchListener(new SwipeDismissTouchListener(
					convertView, new SwipeDismissTouchListener.OnDismissCallback() {

						@Override
						public void onDismiss(View view) {
							card.OnSwipeCard(position);
						}

					}));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					card.onClickCard(position);
				}
			});
			ImageButton b_closeTab=convertView.findViewById(R.id.closetab);
			b_closeTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					card.OnSwipeCard(position);
				}
			});
			LinearLayout l_closetab=convertView.findViewById(R.id.closetablayout);
			l_closetab.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Only ACTION_DOWN closes the card, but returning true for every event
					// consumes the whole gesture so it is not handled by the row's swipe or click
					// listeners.
					if(event.getActionMasked()==MotionEvent.ACTION_DOWN){
						card.OnSwipeCard(position);
					}
					return true;
				}
			});
		return convertView;

	}

	public void setSwipeable(boolean isSwipeable) {
	}

	public void setItems(ArrayList<Card> stacks) {
		mStacks = stacks;
		// Replacing the whole list notifies observers so the list redraws at once.
		notifyDataSetChanged();
	}

	public void setItems(Card cardStack, int position) {
		// Overwrites one element of the current list in place without notifying, so the caller
		// must notify or wait for the next redraw for it to show.
		mStacks.set(position, cardStack);

	}

	public Card getItemAtPosition(int position) {
		return mStacks.get(position);
	}

	@Override
	public int getCount() {
		return mStacks.size();
	}

	@Override
	public Card getItem(int position) {
		return mStacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}

/*
 * Touch listener that lets a view be swiped sideways. Past a third of the view's width, the view
 * slides off that side and fades out, then the callback runs and the view is put back in place
 * (it is a recycled list row). A shorter swipe springs back. Touches that never become a swipe are
 * left to the view, so its click listener still works.
 */
package com.obdarex.perkmobile.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissTouchListener implements View.OnTouchListener {

	/** Told when the view has been swiped away. */
	public interface OnDismissCallback {
		void onDismiss(View view);
	}

	private final View mView;
	private final OnDismissCallback mCallback;
	private final int mSlop;
	private final long mAnimationTime;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	public SwipeDismissTouchListener(View view, OnDismissCallback callback) {
		mView = view;
		mCallback = callback;
		mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		mAnimationTime = view.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mSwiping = false;
			return false;

		case MotionEvent.ACTION_MOVE: {
			float deltaX = event.getRawX() - mDownX;
			float deltaY = event.getRawY() - mDownY;
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
				mSwiping = true;
				if (mView.getParent() != null)
					mView.getParent().requestDisallowInterceptTouchEvent(true);
				// Cancel the view's own press so the swipe does not end as a click.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				int width = Math.max(mView.getWidth(), 1);
				mView.setTranslationX(deltaX);
				mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / width));
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_UP: {
			if (!mSwiping)
				return false;
			mSwiping = false;
			float deltaX = event.getRawX() - mDownX;
			int width = mView.getWidth();
			if (Math.abs(deltaX) > width / 3f) {
				mView.animate().translationX(deltaX > 0 ? width : -width).alpha(0f)
						.setDuration(mAnimationTime).withEndAction(new Runnable() {
							@Override
							public void run() {
								mCallback.onDismiss(mView);
								mView.setTranslationX(0f);
								mView.setAlpha(1f);
							}
						});
			} else {
				springBack();
			}
			return true;
		}

		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				springBack();
			}
			return false;
		}
		return false;
	}

	private void springBack() {
		mView.animate().translationX(0f).alpha(1f).setDuration(mAnimationTime);
	}
}

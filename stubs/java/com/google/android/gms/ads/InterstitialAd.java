// Stand-in for Google Mobile Ads' InterstitialAd: ads never fill, the listener hears onAdFailedToLoad(ERROR_CODE_NO_FILL); see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener listener;
	private boolean failed;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		// The load may have failed before this listener was set: it still hears the no-fill.
		if (failed) {
			reportNoFill(listener);
		}
	}

	public void loadAd(AdRequest request) {
		failed = true;
		reportNoFill(listener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	private static void reportNoFill(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}

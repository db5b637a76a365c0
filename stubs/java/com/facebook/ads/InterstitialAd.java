// Stand-in for Facebook Audience Network's InterstitialAd: ads never fill, every load fails with "No fill"; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
				}
			}
		});
	}

	public void show() {
	}

	public void destroy() {
		listener = null;
	}
}

// Stand-in for AerServ's banner view: ads never fill, show() reports AD_FAILED to the config's listener; see README.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AerServBanner extends View {

	private AerServConfig config;

	public AerServBanner(Context context) {
		super(context);
	}

	public AerServBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AerServBanner configure(AerServConfig config) {
		this.config = config;
		return this;
	}

	public void show() {
		final AerServConfig shown = config;
		if (shown == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Read the listener now, so one set after show() still hears the failure.
				AerServEventListener listener = shown.getEventListener();
				if (listener != null) {
					List<Object> params = new ArrayList<Object>();
					params.add("No fill");
					listener.onAerServEvent(AerServEvent.AD_FAILED, params);
				}
			}
		});
	}
}

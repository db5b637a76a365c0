// Stand-in for AerServ's ad config: holds the event listener for AerServBanner; see README.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

	private AerServEventListener listener;

	public AerServConfig(Context context, String placement) {
	}

	public AerServConfig setEventListener(AerServEventListener listener) {
		this.listener = listener;
		return this;
	}

	AerServEventListener getEventListener() {
		return listener;
	}
}

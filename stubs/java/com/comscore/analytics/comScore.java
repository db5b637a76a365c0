// Stand-in for comScore's analytics: calls are taken and dropped; see README.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

	public static void setAppContext(Context context) {
	}

	public static void setCustomerC2(String c2) {
	}

	public static void setPublisherSecret(String secret) {
	}

	public static void setAppName(String name) {
	}

	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}
}

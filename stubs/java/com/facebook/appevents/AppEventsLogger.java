// Stand-in for the Facebook SDK's AppEventsLogger: events are taken and dropped; see README.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
	}
}

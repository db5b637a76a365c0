/*
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and hands each to
 * GcmIntentService while holding a wake lock; the service releases it when done.
 */
package com.obdarex.perkmobile.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obdarex.perkmobile.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}

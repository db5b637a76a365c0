/*
 * On each broadcast it receives, posts the same ongoing "Search the web and win!" notification as
 * AppInstalledReceiver, unless the persistentNotification setting holds a value other than "true".
 * It first loads Utils' static preferences if no earlier code has. Tapping the notification opens
 * MobileLauncherActivity with the PERK_CREATE_NEW_TAB_KEYPAD action and a caller extra of
 * "persistentNotification".
 */
package com.obdarex.perkmobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.utils.Utils;

public class BootUpReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	String notificationEnabled = "true";
	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive never checks the intent's action, so which broadcasts arrive depends only on
		// how the receiver is registered.
		if (Utils.sharedPreferences == null) {
			Utils.setContext(context, true);
		}
		if (Utils.sharedPreferences != null) {
			notificationEnabled = Utils.sharedPreferences.getString(
					"persistentNotification", "true");
		}
		
		if (notificationEnabled.equals("true")) {
			Notification notification = new Notification(
					R.drawable.ic_stat_notify,
					"Search the web and win!",
					System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(
					context.getPackageName(),
					R.layout.persistent_notification);
			notification.contentView = contentView;

			Intent notificationIntent = new Intent(context,
					MobileLauncherActivity.class);
			MobileLauncherActivity.notificationMessage = "persistentNotification";

			notificationIntent
					.setAction(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);

			notificationIntent.putExtra("NotificationMessage",
					MobileLauncherActivity.notificationMessage);
			notificationIntent.putExtra("caller", "persistentNotification");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification.flags |= Notification.FLAG_NO_CLEAR;

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			PendingIntent contentIntent = PendingIntent
					.getActivity(
							context,
							2,
							notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			// Notification id 4 and request code 2 match AppInstalledReceiver, so the two
			// receivers update one notification rather than stacking copies.
			nm.notify(4, notification);
		}
	}

}

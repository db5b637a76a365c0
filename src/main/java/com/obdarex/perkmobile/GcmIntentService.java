/*
 * Receives cloud-messaging intents handed over by a wakeful broadcast receiver, turns each into a
 * system notification and then releases the receiver's wake lock. onHandleIntent sorts intents by
 * message type. Error and deleted-message types become notifications whose text is a description
 * of the extras. Normal messages go through parseNotification, which pulls the known fields out of
 * the Bundle. sendNotification records an analytics event and then picks the tap target from the
 * msg text, so every path ends in the same builder with different extras and ids.
 */
package com.obdarex.perkmobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;
import java.util.Set;

import ly.count.android.sdk.Countly;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final String TAG = "GCM Demo";

	/**
	 * Runs on the IntentService worker thread, one queued intent at a time, so this work never
	 * blocks the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Each of these paths, including an unrecognised type or empty extras, falls through to
		// completeWakefulIntent below, so the receiver's wake lock is released once this block
		// finishes.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Only the description text is filled in, as the content; the empty msg opens the
				// launcher.
				sendNotification("", "", "Send error: " + extras.toString(),
						"", "", "");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("", "", "Deleted messages on server: "
						+ extras.toString(), "", "", "");
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				parseNotification(extras);

				Log.i(TAG, "Received: " + extras.toString());

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Scans every key and keeps the six it knows, matched case-insensitively; absent keys keep
	 * their empty default and unknown keys are ignored. If two keys differ only in case, the one
	 * met later in the key set's iteration wins. Example: extras {alert="Hi", url="2:abc"} give
	 * content "Hi" and msg "2:abc", which sendNotification routes to the shop screen.
	 */
	private void parseNotification(Bundle extras) {
		// iterate all the dataset keys
		String URL = "";
		String tickerText = "";
		String contentTitle = "";
		String alert = "";
		String notification_id = "";
		String device_id = "";
		Set<String> keys = extras.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.equalsIgnoreCase("notification_id")) {
				notification_id = (extras.get(key)).toString();
			} else if (key.equalsIgnoreCase("URL")) {
				URL = (extras.get(key)).toString();
			} else if (key.equalsIgnoreCase("device_id")) {
				device_id = (extras.get(key)).toString();
			} else if (key.equalsIgnoreCase("alert")) {
				alert = (extras.get(key)).toString();
			} else if (key.equalsIgnoreCase("contentTitle")) {
				contentTitle = (extras.get(key)).toString();
			} else if (key.equalsIgnoreCase("tickerText")) {
				tickerText = (extras.get(key)).toString();
			}
		}

		// Send the notification
		sendNotification(tickerText, contentTitle, alert, URL, notification_id,
				device_id);	}

	private NotificationManager mNotificationManager;

	/**
	 * content becomes both the collapsed text and the expanded big-text body, while msg only
	 * decides the tap target and, in the launcher branches, is forwarded as the "notification"
	 * extra.
	 */
	private void sendNotification(String tickerText, String contentTitle,
			String content, String msg, String notificationId, String deviceId) {

		// Wrapped on its own so that a failure to record the analytics event is only printed and
		// the notification is still posted.
		try {
			Countly.sharedInstance().recordEvent("Push Notification Received",
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			// Routing is by substring, tested in order: "1:" first, then "2:", then the default.
			// So "x1:2:" takes the first branch, "2:5" the second, and text with neither, such as
			// the empty msg of an error or deleted-messages intent, the last, which builds the same
			// launcher notification as the first.
			if (msg.contains("1:")) {
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(this,
						MobileLauncherActivity.class);
				notificationIntent.putExtra("notification", msg.toString());
				notificationIntent.putExtra("notification_id", notificationId);
				notificationIntent.putExtra("device_id", deviceId);
				// CLEAR_TOP with SINGLE_TOP hands the intent to an existing instance through
				// onNewIntent and clears activities above it, instead of stacking a new copy.
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT makes both launcher branches share one
				// PendingIntent whose extras each new notification replaces; the shop branch uses
				// code 1 so it stays separate.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(contentTitle).setTicker(tickerText)
						.setWhen(System.currentTimeMillis())
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
						.setContentText(content);

				mBuilder.setContentIntent(contentIntent);
				// Id 0 replaces any launcher notification still shown; shop notifications use id
				// 1, so at most one of each kind is visible.
				mNotificationManager.notify(0, mBuilder.build());
			} else if (msg.contains("2:")) {
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(this,
						ShopActivity.class);
				notificationIntent.putExtra("TAG_TAB", "noAllStore");
				notificationIntent.putExtra("notification_id", notificationId);
				notificationIntent.putExtra("device_id", deviceId);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						1, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(contentTitle).setTicker(tickerText)
						.setWhen(System.currentTimeMillis())
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
					    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
						.setContentText(content);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(1, mBuilder.build());
			} else {

				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(this,
						MobileLauncherActivity.class);
				notificationIntent.putExtra("notification", msg.toString());
				notificationIntent.putExtra("notification_id", notificationId);
				notificationIntent.putExtra("device_id", deviceId);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(contentTitle).setTicker(tickerText)
						.setWhen(System.currentTimeMillis())
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
						.setContentText(content);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(0, mBuilder.build());

			}
		} catch (Exception e) {
		}

	}
}

/*
 * Tests the notifications the app posts. A push message arrives as a cloud-messaging broadcast and
 * becomes a notification whose tap opens the screen its URL field names. Boot posts an ongoing
 * notification unless the persistentNotification preference is "false". A package update posts
 * that same notification and registers for push, keeping the registration id in the splash
 * preferences file. Results are read from the notification manager's recorded notifications and
 * from the application's recorded activity and service starts.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, and the notifications posted at boot and after an app update. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle(100);
	}

	/** Taps the notification: the screen it opens. */
	private Intent tap(Notification n) throws Exception {
		// Sends the content PendingIntent as a tap would, then returns the activity start it
		// recorded.
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	/** A push message as the cloud service delivers it; the receiver hands it to GcmIntentService. */
	private Notification push(String url, int id) throws Exception {
		// Addressed to this package by category, and carrying every extra that the notification
		// and the opened screen are later checked against.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("URL", url).putExtra("alert", "You earned 50 points").putExtra("contentTitle", "Perk")
				.putExtra("tickerText", "Points!").putExtra("notification_id", "n7").putExtra("device_id", "d9"));
		Intent service = shadowOf(app).getNextStartedService();
		// A recorded service start does not run the service, so its intent is replayed into a
		// service built here.
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		// The notification may be posted off the calling thread, so the test polls for it under
		// the given id.
		waitFor(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void aPushIsShownWithSoundAndOpensTheScreenItNames() throws Exception {
		Notification launcher = push("1:http://deal.example/", 0);
		assertEquals("Perk", shadowOf(launcher).getContentTitle());
		assertEquals("You earned 50 points", shadowOf(launcher).getContentText());
		// The defaults field must combine exactly the sound and vibrate bits.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, launcher.defaults);
		Intent opened = tap(launcher);
		assertEquals(MobileLauncherActivity.class.getName(), opened.getComponent().getClassName());
		// The whole URL value, prefix included, is passed on unchanged in the notification extra.
		assertEquals("1:http://deal.example/", opened.getStringExtra("notification"));
		assertEquals("n7", opened.getStringExtra("notification_id"));
		assertEquals("d9", opened.getStringExtra("device_id"));

		// A "2:" value routes to the shop screen's noAllStore tab instead of the browser.
		opened = tap(push("2:shop", 1));
		assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("noAllStore", opened.getStringExtra("TAG_TAB"));
		assertEquals("n7", opened.getStringExtra("notification_id"));
	}

	@Test
	public void bootPostsTheOngoingNotificationUnlessTurnedOff() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Notification ongoing = shadowOf(nm).getNotification(4);
		// Masks to the two flags, so other flags on the notification do not affect the check.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
				ongoing.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		Intent opened = tap(ongoing);
		assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD, opened.getAction());
		assertEquals("persistentNotification", opened.getStringExtra("caller"));

		// Cancelled first, so that the null check below passes only if the second boot posts
		// nothing.
		nm.cancelAll();
		// Stored as the string "false", not as a boolean.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("persistentNotification", "false").commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(nm).getNotification(4));
	}

	@Test
	public void anUpdateRegistersForPushAndSendsTheIdToTheServer() throws Exception {
		broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertNotNull(shadowOf(nm).getNotification(4));
		// Registration completes in the background, so the test polls the server until it holds an
		// id for the stored uuid.
		waitFor(() -> server.registrationId(PreferenceManager.getDefaultSharedPreferences(app).getString("uuid", "")) != null);
		String uuid = PreferenceManager.getDefaultSharedPreferences(app).getString("uuid", "");
		// Kept where the next update looks for it, so that one does not register again.
		assertEquals(server.registrationId(uuid),
				app.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).getString("registration_id", null));
	}
}

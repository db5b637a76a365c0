/*
 * When this app's own package is updated, reposts the ongoing "Search the web and win!"
 * notification unless the stored persistentNotification setting turns it off, then makes sure the
 * server gets a current GCM registration id. getRegistrationId accepts a cached id only if the
 * stored app versionCode matches and the expiry time has not passed. A usable id goes straight to
 * SendRegId; otherwise RegisterBackgroundTask registers with GCM, stores the id through
 * setRegistrationId and then hands it to SendRegId. Both tasks run off the main thread and share
 * the receiver's _context, gcm and regid fields, so onReceive must set _context before starting
 * either.
 */
package com.obdarex.perkmobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.SplashActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class AppInstalledReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	GoogleCloudMessaging gcm;

	String regid;

	String PROPERTY_REG_ID = "registration_id";

	String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * The three PROPERTY_ keys name the cached id, version and expiry that setRegistrationId
	 * writes and getRegistrationId and isRegistrationExpired read back.
	 */
	String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * Default lifespan (7 days) of a reservation until it is considered
	 * expired.
	 */
	static long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	/**
	 * Maximum number of GCM registration attempts.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Default backoff time between retries.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	private static final Random random = new Random();

	Context _context;

	String notificationEnabled = "true";

	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		// Only the broadcast for this app's own package being replaced is handled; any other
		// action does nothing.
		if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

			// Utils keeps its preferences in a static field, so they are loaded here only if no
			// earlier code in this process has done so; if they are still missing, the "true"
			// default stays.
			if (Utils.sharedPreferences == null) {
				Utils.setContext(context, true);
			}
			if (Utils.sharedPreferences != null) {
				notificationEnabled = Utils.sharedPreferences.getString(
						"persistentNotification", "true");
			}

			// Any stored value other than the exact string "true" suppresses the notification, but
			// the GCM steps below still run.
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
				notificationIntent
						.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Together these flags keep the notification from being removed by clear-all and
				// mark it as ongoing.
				notification.flags |= Notification.FLAG_NO_CLEAR;

				notification.flags |= Notification.FLAG_ONGOING_EVENT;

				PendingIntent contentIntent = PendingIntent
						.getActivity(
								context,
								2,
								notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = contentIntent;

				// Id 4 is also used by BootUpReceiver, so whichever posts last replaces the
				// other's notification instead of adding a second one.
				nm.notify(4, notification);
			}

			gcm = GoogleCloudMessaging
					.getInstance(context);

			// An empty result means no stored id, a different versionCode or an expired timestamp;
			// all three lead to a fresh registration.
			regid = getRegistrationId(context);
			if (regid.length() == 0) {
				registerBackground();
			} else {
				new SendRegId().execute(regid);
			}

		}

	}

	/**
	 * Gets the current registration id for application on GCM service.
	 * <p>
	 * If result is empty, the device needs to be registered on GCM again.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			return "";
		}
		/**
		 * If the app was updated or the registration expired, the
		 * registration id is no longer valid.
		 */
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// A missing stored version reads as Integer.MIN_VALUE, which never equals the installed
		// positive versionCode, so an id saved without a version is discarded.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(
				SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Checks if the GCM registration has expired.
	 *
	 * @return true if the registration has expired.
	 */
	private boolean isRegistrationExpired(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// checks if the information is not stale
		long expirationTime = prefs.getLong(
				PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);

		// A missing expiry reads as -1, which is always in the past, so an id without a stored
		// expiry counts as expired.
		return System.currentTimeMillis() > expirationTime;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration id, app versionCode, and expiration time in the
	 * application's shared preferences.
	 */
	private void registerBackground() {
		new RegisterBackgroundTask().execute();
	}

	/**
	 * Sets the registration id, app versionCode, and expiration time in the
	 * application's {@code SharedPreferences}.
	 *
	 * @param regId
	 *            registration id
	 */
	private void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// The lifespan is 1000 * 3600 * 24 * 7 = 604,800,000 ms, which fits in int arithmetic; an
		// id stored now expires seven days later.
		long expirationTime = System.currentTimeMillis()
				+ REGISTRATION_EXPIRY_TIME_MS;
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);

		editor.commit();
	}

	private class SendRegId extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// The device id is generated once and cached under "uuid"; later runs reuse it.
			String uuid = Utils.sharedPreferences.getString("uuid", "");
			if (uuid.length() == 0) {
				uuid = Settings.Secure.getString(
						_context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// An ANDROID_ID that is null, equal to the listed constant or shorter than 15
				// characters is replaced with a random 64-bit value in hex. That value is up to 16
				// characters, fewer when its leading digits are zero.
				if (uuid == null || uuid.equals("9774d56d682e549c")
						|| uuid.length() < 15) {
					SecureRandom random = new SecureRandom();
					uuid = new BigInteger(64, random).toString(16);
				}
				Utils.editor.putString("uuid", uuid);
				Utils.editor.commit();
			}

			DisplayMetrics metrics = _context.getResources()
					.getDisplayMetrics();
			float longSide = 0;
			float shortSide = 0;
			// Width and height in inches come from pixels divided by dots per inch. For example,
			// 1080 by 1920 pixels at 420 dpi gives about 2.57 and 4.57, a diagonal near 5.24
			// inches.
			longSide = metrics.widthPixels / metrics.xdpi;
			shortSide = metrics.heightPixels / metrics.ydpi;
			double screenInches = Math
					.sqrt(Math.pow(longSide, 2) + Math.pow(shortSide, 2));
			String deviceType = "perk_aphone_browser";
			// Diagonals above 6.0 up to 8.5, or from 8.6 to below 11, report as
			// perk_android_browser. All others, including the gap between 8.5 and 8.6 and anything
			// 11 or more, stay perk_aphone_browser, as the 5.24-inch example does.
			if (screenInches >= 8.6 && screenInches < 11) {
				deviceType = "perk_android_browser";
			} else if (screenInches > 6.0 && screenInches <= 8.5) {
				deviceType = "perk_android_browser";
			}
			String dev_reg_id = params[0];

			HttpParams httpparams = new BasicHttpParams();

			httpparams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpClient httpClient = new DefaultHttpClient(httpparams);

			HttpPost post = new HttpPost(UrlConstants.send_reg_id);

			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setHeader("User-Agent", Utils.gAppUA);

			post.setHeader("Device-Info", MobileLauncherActivity.apiUA);
			try {

				StringEntity se = new StringEntity("registration_id="
						+ dev_reg_id + "&" + "device_type=" + deviceType + "&"
						+ "device_id=" + uuid, HTTP.UTF_8);

				post.setEntity(se);

				// The response is not read, and any exception is only printed, so a failed send is
				// not retried here.
				httpClient.execute(post);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

	}

	/**
	 * Registering Background from Installation
	 */
	private class RegisterBackgroundTask extends AsyncTask<Void, Void, String> {

		String msg = "";

		protected String doInBackground(Void... params) {
			// The first wait is 2000 ms plus up to 999 ms of jitter, and it doubles after each
			// failed attempt. With 500 ms of jitter, the waits across at most five attempts are
			// 2500, 5000, 10000 and 20000 ms.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
			// Retry GCM registration with exponential backoff.
			for (int i = 1; i <= MAX_ATTEMPTS; i++) {

				try {

					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(_context);
					}

					regid = gcm
							.register("YOUR_GCM_SENDER_ID");

					msg = regid;

					setRegistrationId(_context, regid);

					return msg;
				} catch (IOException ex) {

					// The fifth failure leaves the loop without sleeping while msg is still empty,
					// so nothing is sent.
					if (i == MAX_ATTEMPTS) {

						break;
					}
					try {

						Thread.sleep(backoff);
					} catch (InterruptedException e1) {

						// The interrupt flag is restored, and the empty result stops the upload in
						// onPostExecute.
						Thread.currentThread().interrupt();
						return "";
					}
					backoff *= 2;
				}
			}

			return msg;
		}

		/**
		 * After the registration is done, sends the registration id to the
		 * app server.
		 */
		@Override
		protected void onPostExecute(String msg) {
			if (msg.length() > 0) {
				new SendRegId().execute(msg);
			}
		}

	}

}

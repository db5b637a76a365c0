/*
 * Robolectric tests of the start-up paths of SplashActivity. A first launch posts the ongoing
 * notification with id 4 and, after idling, starts WalkThroughOneActivity and finishes. The
 * persistentNotification setting stops that notification. An emulator-like Build.FINGERPRINT shows
 * a device-only dialog that holds back routing until its positive button closes the screen. An
 * EXIT extra finishes without starting anything.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	/**
	 * Builds the activity with the intent a launcher icon sends and runs it through setup, that is
	 * create, start and resume, before returning it.
	 */
	private SplashActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/**
	 * Reads the notification posted under id 4 from Robolectric's shadow NotificationManager. It
	 * is null when nothing is posted under that id, which is what the settings test expects.
	 */
	private Notification ongoing() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(4);
	}

	@Test
	public void firstRunOpensTheWalkthroughAndPostsTheOngoingNotification() {
		SplashActivity splash = launch();
		assertNotNull(ongoing());
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(WalkThroughOneActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theSettingTurnsTheOngoingNotificationOff() {
		// The setting is stored as the string "false", and commit writes it synchronously, so the
		// activity already sees it when it launches.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("persistentNotification", "false").commit();
		launch();
		assertNull(ongoing());
	}

	@Test
	public void anEmulatorGetsTheDeviceOnlyDialogAndNoRouting() {
		String fingerprint = Build.FINGERPRINT;
		// FINGERPRINT is a static final field, so it is overwritten by reflection. The finally
		// block puts the old value back, so later tests in the same process see it again.
		ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk/generic:5.0/test-keys");
		try {
			SplashActivity splash = launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
					.contains("designed only to operate on a mobile and tablet device"));
			// This idles 3000 ms, longer than the 2000 ms after which a first run has already
			// routed, so an empty next intent shows that the dialog holds back routing.
			idle(3000);
			assertNull(shadowOf(splash).getNextStartedActivity());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(100);
			assertTrue(splash.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", fingerprint);
		}
	}

	@Test
	public void theExitExtraFinishesWithoutRouting() {
		// The intent carries no action or category, only the EXIT extra.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("EXIT", true)).setup().get();
		idle(3000);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

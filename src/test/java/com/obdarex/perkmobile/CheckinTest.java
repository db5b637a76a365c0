package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalsafen.perkalytics.Perkalytics;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Check-in on a page through the ad waterfall, its shares, and the ad-block screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher's menu "Checkin" on the shown page. */
	private static Checkin openCheckin(MobileLauncherActivity browser) {
		return Robolectric.buildActivity(Checkin.class, fromMenu(browser, "Checkin")).setup().get();
	}

	/** The launcher's menu "Checkin" once the page has loaded in the browser. */
	private static Checkin openCheckin(MobileLauncherActivity browser, String title, String url) {
		type(browser, url);
		finishPage(browser, title);
		return openCheckin(browser);
	}

	/** Waits until the screen closes; then opens the screen it started, if any. */
	private Activity next(Activity screen) throws Exception {
		waitFor(screen::isFinishing);
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) return null;
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
	}

	/** Taps check-in and follows the ad screens to the last one; returns their names. */
	private List<String> claim(Checkin checkin) throws Exception {
		checkin.findViewById(R.id.claim).performClick();
		List<String> screens = new ArrayList<String>();
		for (Activity a = next(checkin); a != null; a = a instanceof Adblocker ? null : next(a)) {
			screens.add(a.getClass().getSimpleName());
		}
		return screens;
	}

	/** Waits until the AsyncTasks started so far are done and their results are in. */
	private static void tasksDone() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int tokens() {
		return Integer.parseInt(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
	}

	@Test
	public void checkInWalksTheWaterfallAndEarnsPointsOnceAPage() throws Exception {
		StandInAccount.signUp("checkin-" + UUID.randomUUID() + "@example.com");
		ActivityController<MobileLauncherActivity> browser = Robolectric.buildActivity(MobileLauncherActivity.class).setup();
		String page = "http://news.example/" + UUID.randomUUID();
		Checkin checkin = openCheckin(browser.get(), "News of the day", page);
		assertEquals("News of the day", ((TextView) checkin.findViewById(R.id.thumbnail)).getText().toString());
		assertEquals(page, ((TextView) checkin.findViewById(R.id.ImageViewText)).getText().toString());

		assertEquals(Arrays.asList("Aerservads", "Admobads"), claim(checkin));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You earned 10 points for checking in!", ShadowToast.getTextOfLatestToast());
		assertEquals(10010, tokens());
		assertEquals(View.GONE, MobileLauncherActivity.checkin_earn.getVisibility());
		assertTrue(MobileLauncherActivity.IscheckedIn);
		idle(5000); // the ad screens' timers run out: no second waterfall starts
		assertNull(shadowOf(app).getNextStartedActivity());

		// Back on the page, the launcher knows it is checked in: no waterfall.
		browser.pause().resume();
		// The launcher's new interstitial load fails; the finished Admobads' listener must not hear it.
		idle(3000);
		assertNull(shadowOf(app).getNextStartedActivity());
		Checkin again = openCheckin(browser.get());
		again.findViewById(R.id.claim).performClick();
		assertEquals("You have already Checked In to this Website", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// Again on the same page in a new browser: the server refuses, and the app shows why.
		ShadowToast.reset();
		assertEquals(Arrays.asList("Aerservads", "Admobads"), claim(openCheckin(launcher(), "News of the day", page)));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You have already checked in to this page today.", ShadowToast.getTextOfLatestToast());
		assertEquals(10010, tokens());
	}

	@Test
	public void aTokenTheServerNoLongerKnowsIsLoggedOutAndNothingIsCredited() throws Exception {
		StandInAccount.signUp("expired-" + UUID.randomUUID() + "@example.com");
		MobileLauncherActivity browser = launcher();
		type(browser, "http://page.example/");
		finishPage(browser, "Page");
		Intent tapped = fromMenu(browser, "Checkin").putExtra("AccessToken", "expired"); // it expired after the tap
		assertEquals(Arrays.asList("Aerservads", "Admobads"), claim(Robolectric.buildActivity(Checkin.class, tapped).setup().get()));
		tasksDone();
		// The server answers 401: Utils.ForceLogout writes the logged-out values and shows its message.
		assertEquals("", Utils.sharedPreferences.getString("prefUserId", null));
		assertTrue(ShadowToast.showedToast(Utils.UNAUTHORIZED));
		assertEquals(Checkin.CHECKIN_FAILED, ShadowToast.getTextOfLatestToast()); // then the check-in's failure
		assertEquals(View.VISIBLE, MobileLauncherActivity.checkin_earn.getVisibility());
		assertFalse(MobileLauncherActivity.IscheckedIn);
	}

	@Test
	public void aCheckInThatFailsIsShownAndThePageCanBeCheckedInAgain() throws Exception {
		StandInAccount.signUp("failed-" + UUID.randomUUID() + "@example.com");
		ActivityController<MobileLauncherActivity> browser = Robolectric.buildActivity(MobileLauncherActivity.class).setup();
		MobileLauncherActivity.waterfallvalues = new ArrayList<String>(Arrays.asList("fan")); // Checkin sends it itself
		String checkins = UrlConstants.usercheckInPressAPI;
		try (ServerSocket gone = new ServerSocket(0)) { // takes the request and never answers
			UrlConstants.usercheckInPressAPI = "http://localhost:" + gone.getLocalPort() + "/v1/checkins.json";
			Checkin checkin = openCheckin(browser.get(), "Page", "http://page.example/gone");
			browser.pause();
			assertEquals(Collections.emptyList(), claim(checkin));
			browser.resume(); // back on the page before the answer
		} finally {
			UrlConstants.usercheckInPressAPI = checkins;
		}
		tasksDone(); // the server went away: the request fails
		assertEquals(Checkin.CHECKIN_FAILED, ShadowToast.getTextOfLatestToast());
		assertEquals(10000, tokens());
		assertEquals(View.VISIBLE, MobileLauncherActivity.checkin_earn.getVisibility());
		assertFalse(fromMenu(browser.get(), "Checkin").getBooleanExtra("Checkedin", true));
	}

	@Test
	public void anAdScreenThatHandsOnCloses() throws Exception {
		StandInAccount.signUp("checkin-" + UUID.randomUUID() + "@example.com");
		MobileLauncherActivity browser = launcher();
		// the case: AdMob before AerServ (the launcher's resource has them the other way round)
		MobileLauncherActivity.waterfallvalues = new ArrayList<String>(Arrays.asList("admob", "aerserv"));
		assertEquals(Arrays.asList("Admobads", "Aerservads"), claim(openCheckin(browser, "Page", "http://page.example/b")));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(10010, tokens());
	}

	@Test
	public void perkalyticsPostsToBothAddresses() throws Exception {
		StandInAccount.signUp("perkalytics-" + UUID.randomUUID() + "@example.com");
		for (boolean dev : new boolean[] { false, true }) {
			Perkalytics.setDevelopmentMode(dev);
			try {
				int inventory = server.eventCount("inventory"), fill = server.eventCount("fill");
				claim(openCheckin(launcher(), "Page", "http://page.example/"));
				waitFor(() -> server.eventCount("inventory") > inventory && server.eventCount("fill") > fill);
			} finally {
				Perkalytics.setDevelopmentMode(false);
			}
		}
	}

	@Test
	public void theSharesSendThePage() throws Exception {
		StandInAccount.signUp("shares-" + UUID.randomUUID() + "@example.com");
		Checkin checkin = openCheckin(launcher(), "Good read", "http://read.example/a");
		checkin.findViewById(R.id.fbshare1).performClick();
		idle(100);
		assertEquals("Shared Successfully", ShadowToast.getTextOfLatestToast());

		checkin.findViewById(R.id.mailshare1).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Just used Perk Browser to Check in : Good read", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Hey I saw this and thought of you"));

		// Only the last of the five Twitter composers the code tries is installed.
		ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		shadowOf(app).checkActivities(true);
		checkin.findViewById(R.id.twshare1).performClick();
		Intent tweet = shadowOf(app).getNextStartedActivity();
		assertEquals(composer, tweet.getComponent());
		assertEquals("Checked in @ Good read#getperk", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachNetworksFailureOpensTheAdblockerWhenItsHostIsBlocked() throws Exception {
		String[][] cases = { { "graph.facebook.com" }, { "ads.aerserv.com", "Aerservads" },
				{ "googleads.g.doubleclick.net", "Aerservads", "Admobads" } };
		StandInAccount.signUp("blocked-" + UUID.randomUUID() + "@example.com");
		MobileLauncherActivity browser = launcher();
		for (String[] c : cases) {
			resolveToThisMachine(c[0]);
			List<String> screens = new ArrayList<String>(Arrays.asList(c).subList(1, c.length));
			screens.add("Adblocker");
			assertEquals(screens, claim(openCheckin(browser, "Page", "http://page.example/")));
		}
	}

	@Test
	public void retryUnblocksAndChecksTheThreeHostsAgain() throws Exception {
		List<String> lookedUp = Collections.synchronizedList(new ArrayList<String>());
		System.setSecurityManager(new SecurityManager() { // sees every host name looked up
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkConnect(String host, int port) {
				if (port == -1) lookedUp.add(host);
			}
		});
		try {
			Adblocker adblocker = Robolectric.buildActivity(Adblocker.class, new Intent(app, Adblocker.class)).setup().get();
			adblocker.findViewById(R.id.retry).performClick();
			List<String> hosts = Arrays.asList("graph.facebook.com", "ads.aerserv.com", "googleads.g.doubleclick.net");
			waitFor(() -> new ArrayList<String>(lookedUp).containsAll(hosts));
			// No root here: the attempt to clean the hosts file fails and is logged.
			assertTrue(ShadowLog.getLogsForTag("PerkSecurity").stream().anyMatch(l -> l.msg.equals("Ad unblock failed")));
			assertFalse(adblocker.isFinishing());
		} finally {
			System.setSecurityManager(null);
		}
	}
}

package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsafen.perkalytics.Perkalytics;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.waterfallads.Admobads;
import com.obdarex.perkmobile.waterfallads.Aerservads;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Check-in on a page through the ad waterfall, its shares, and the ad-block screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the launcher has set up before its menu opens Checkin. */
	private void launcher(String... waterfall) {
		Utils.setContext(app, false); // set by the launcher
		MobileLauncherActivity.waterfallvalues = new ArrayList<String>(Arrays.asList(waterfall)); // set by the launcher
		MobileLauncherActivity.checkin_earn = new View(app); // set by the launcher
		MobileLauncherActivity.mInterstitialAd = new InterstitialAd(app); // set by the launcher
		MobileLauncherActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build()); // set by the launcher
		MobileLauncherActivity.apiUA = "PerkBrowser test device"; // set by the launcher
		MobileLauncherActivity.IscheckedIn = false;
	}

	/** Signs a user up on the stand-in server as LoginSignupDialog does and keeps the login as it does. */
	private void logIn() throws Exception {
		String email = "checkin-" + UUID.randomUUID() + "@example.com";
		HttpURLConnection c = (HttpURLConnection) new URL(UrlConstants.register_url).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(("type=email&password=secret1&email=" + email + "&device_type=perk_aphone_browser&device_id=test").getBytes());
		}
		JSONObject user = new JSONObject(new Scanner(c.getInputStream()).useDelimiter("\\A").next());
		Utils.editor.putString("loginCheck", "usingEmail").putString("prefEmailId", email)
				.putString("prefUserId", user.getString("user_id")).putString("prefAccess_token", user.getString("access_token"))
				.putString("prefRefreshAccess_token", user.getString("refresh_token")).commit();
	}

	/** The launcher's menu "Checkin" on a page. */
	private Checkin openCheckin(String title, String url) {
		Intent intent = new Intent(app, Checkin.class).putExtra("URL_TITLE", title)
				.putExtra("AccessToken", Utils.sharedPreferences.getString("prefAccess_token", ""))
				.putExtra("ActiveTabUrl", url).putExtra("UUID", Utils.getUuid()).putExtra("URL_LINK", url)
				.putExtra("Checkedin", MobileLauncherActivity.IscheckedIn);
		return Robolectric.buildActivity(Checkin.class, intent).setup().get();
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
		launcher("fan", "aerserv", "admob");
		logIn();
		String page = "http://news.example/" + UUID.randomUUID();
		Checkin checkin = openCheckin("News of the day", page);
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

		// The launcher knows the page is checked in: no waterfall.
		Checkin again = openCheckin("News of the day", page);
		again.findViewById(R.id.claim).performClick();
		assertEquals("You have already Checked In to this Website", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// Again on the same page: the server refuses, and the app shows why.
		launcher("aerserv");
		ShadowToast.reset();
		assertEquals(Arrays.asList("Aerservads"), claim(openCheckin("News of the day", page)));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You have already checked in to this page today.", ShadowToast.getTextOfLatestToast());
		assertEquals(10010, tokens());
	}

	@Test
	public void withoutLoginNothingIsCredited() throws Exception {
		launcher("aerserv");
		assertEquals(Arrays.asList("Aerservads"), claim(openCheckin("Page", "http://page.example/")));
		tasksDone();
		// The server answers 401: Utils.ForceLogout writes the logged-out values and shows its message.
		assertEquals("", Utils.sharedPreferences.getString("prefUserId", null));
		assertEquals(Utils.UNAUTHORIZED, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, MobileLauncherActivity.checkin_earn.getVisibility());
		assertTrue(MobileLauncherActivity.IscheckedIn);
	}

	@Test
	public void anAdScreenThatHandsOnCloses() throws Exception {
		launcher("admob", "aerserv");
		logIn();
		assertEquals(Arrays.asList("Admobads", "Aerservads"), claim(openCheckin("Page", "http://page.example/" + UUID.randomUUID())));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(10010, tokens());
	}

	@Test
	public void perkalyticsPostsToBothAddresses() throws Exception {
		for (boolean dev : new boolean[] { false, true }) {
			launcher("aerserv");
			Perkalytics.setDevlopmentMode(dev);
			try {
				int inventory = server.eventCount("inventory"), fill = server.eventCount("fill");
				claim(openCheckin("Page", "http://page.example/"));
				waitFor(() -> server.eventCount("inventory") > inventory && server.eventCount("fill") > fill);
			} finally {
				Perkalytics.setDevlopmentMode(false);
			}
		}
	}

	@Test
	public void theSharesSendThePage() throws Exception {
		launcher("aerserv");
		Checkin checkin = openCheckin("Good read", "http://read.example/a");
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
		for (String[] c : cases) {
			launcher("fan", "aerserv", "admob");
			resolveToThisMachine(c[0]);
			List<String> screens = new ArrayList<String>(Arrays.asList(c).subList(1, c.length));
			screens.add("Adblocker");
			assertEquals(screens, claim(openCheckin("Page", "http://page.example/")));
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

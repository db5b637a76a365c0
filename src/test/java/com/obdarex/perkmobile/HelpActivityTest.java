/*
 * Tests the help screen opened from the launcher's menu. The help-center and e-mail entries
 * broadcast a new-tab request and close the screen. The tour entry resets the walkthrough flags so
 * that the splash routes to the first walkthrough screen. The tips switch is stored, and the video
 * entry starts a player aimed at the help video address. Each test builds a fresh screen through
 * open() and reads results from the default shared preferences and from the application's recorded
 * broadcasts and started activities.
 */
package com.obdarex.perkmobile;

import static com.obdarex.perkmobile.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import com.obdarex.perkmobile.constants.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTestSupport {

	/**
	 * The application context behind both the preference reads and the recorded broadcast list.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen as the launcher's menu opens it. */
	private HelpActivity open() {
		// Uses the intent that the launcher's Help menu entry yields, and setup() drives the
		// screen through create, start and resume.
		return Robolectric.buildActivity(HelpActivity.class, fromMenu(launcher(), "Help")).setup().get();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void helpCenterAndSendEmailOpenTheirPagesInNewTabs() {
		String[][] entries = {{"helpCenter", "http://help.example/forums"},
				{"sendEmail", "http://help.example/anonymous_requests/new"}};
		// Each pass builds a new screen because every click finishes the screen it came from.
		for (String[] entry : entries) {
			HelpActivity help = open();
			click(help, entry[0]);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// The broadcast list keeps growing across passes, so only its newest intent belongs to
			// this click.
			Intent tab = sent.get(sent.size() - 1);
			assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB, tab.getAction());
			assertEquals(entry[1], tab.getStringExtra("open_url"));
			assertTrue(help.isFinishing());
		}
	}

	@Test
	public void theGuidedTourRunsAgainFromTheSplash() {
		// Setting the flag to true first proves that the tour click clears it, rather than finding
		// it already false.
		prefs().edit().putBoolean("walkthrough", true).commit();
		HelpActivity help = open();
		click(help, "launchTour");
		// Each read uses a default opposite to the expected value, so a missing key also fails.
		assertFalse(prefs().getBoolean("walkthrough", true));
		assertTrue(prefs().getBoolean("launchguidedtour", false));
		assertTrue(help.isFinishing());
		Intent splashIntent = shadowOf(help).getNextStartedActivity();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// The splash acts only after a delay, so the clock is advanced before its next started
		// activity is read.
		idle(2000);
		assertEquals(WalkThroughOneActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTipsSwitchIsStored() {
		click(open(), "displayTips");
		assertFalse(prefs().getBoolean("displayTips", true));
	}

	@Test
	public void theVideoPlaysFromTheServerAndBackClosesIt() throws Exception {
		HelpActivity help = open();
		click(help, "watchPerkVideo");
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(help).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.help_video));
		assertEquals(UrlConstants.HELP_VIDEO_URL, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// This makes a real HTTP request, so the test needs the help video host to be reachable
		// and serving MP4.
		HttpURLConnection c = (HttpURLConnection) new URL(video.getVideoURIString()).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mp4", c.getContentType());
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}
}

/*
 * Tests the launcher's browser activity end to end. It covers the splash hand-off, loading
 * addresses and searches, URL-bar suggestions, back-key handling, and tab switching with private
 * tabs. It also covers the broadcasts the activity receives, login and logout, reset, keypad and
 * widget intents, and the menu entries. Many checks read static fields of MobileLauncherActivity,
 * such as mAdapter, menuslider and checkin_earn, rather than the activity instance. Background
 * work is awaited through awaitTasks(), and every broadcast is followed by a short idle so that
 * receivers run before the assertions.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.models.PerkWebView;
import com.obdarex.perkmobile.utils.PerkAutoCompleteTextView;
import com.obdarex.perkmobile.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MobileLauncherActivityTest extends AppTestSupport {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences, written to set up settings before an action and read back to check
	 * what the activity stored.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * The address most recently loaded by the web view that shown() returns for the activity.
	 */
	private static String loaded(MobileLauncherActivity a) {
		return shadowOf(shown(a)).getLastLoadedUrl();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// The 100 ms idle lets the activity's receiver handle the intent before the caller
		// asserts.
		idle(100);
	}

	/** Waits until the AsyncTasks started so far have run (they run one after another). */
	private static void awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The countdown is queued behind every task already on the serial executor, so it fires
		// only after they finish; the 10-second bound turns a hang into a failed assertion.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void theSplashOpensTheBrowserOnceTheWalkthroughIsDone() {
		prefs.edit().putBoolean("walkthrough", true).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Advances past the splash's delay so that its next activity start has happened.
		idle(2000);
		assertEquals(MobileLauncherActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theBrowserOpensTheDefaultPageThenAnAddressAndASearch() {
		MobileLauncherActivity a = launcher();
		assertEquals(1, MobileLauncherActivity.mAdapter.getCount());
		// The default page is the bundled new-tab asset with the app version and the stored uuid
		// appended; the "x" default makes a missing uuid fail the check.
		assertEquals("file:///android_asset/newtabpage.html?app_version=1.0&device_id=" + prefs.getString("uuid", "x"), loaded(a));
		// Checks statics the activity fills in at start-up: the ad waterfall order, the device
		// type, the user agent and an interstitial object.
		assertEquals(Arrays.asList("fan", "aerserv", "admob"), MobileLauncherActivity.waterfallvalues);
		assertEquals("perk_aphone_browser", MobileLauncherActivity.deviceType);
		assertEquals(Utils.gAppUA, MobileLauncherActivity.apiUA);
		assertNotNull(MobileLauncherActivity.mInterstitialAd);

		type(a, "example.com/a?b=c");
		assertEquals("http://example.com/a?b=c", loaded(a));
		assertEquals("http://example.com/a?b=c", ((TextView) a.findViewById(R.id.urlbar)).getText().toString());
		type(a, "cheap flights");
		// Text with a space is treated as a search; with no searchengine preference set it goes to
		// Google, with the space encoded as %20.
		assertEquals("https://www.google.com/search?q=cheap%20flights", loaded(a));
		// The changed search engine applies to the next typed query without the activity
		// restarting.
		prefs.edit().putString("searchengine", "duckduckgo").commit();
		type(a, "perk");
		assertEquals("https://duckduckgo.com/?q=perk", loaded(a));
	}

	@Test
	public void theUrlBarSuggestsPartnersForThisDeviceAndVisitedPagesAndOpensTheChosenOne() throws Exception {
		MobileLauncherActivity a = launcher();
		type(a, "news.example/decor");
		// Finishing the page puts it into history, so it can come up among the suggestions for
		// "De".
		finishPage(a, "Home decor");
		PerkAutoCompleteTextView bar = (PerkAutoCompleteTextView) a.findViewById(R.id.urlbar);
		bar.requestFocus();
		bar.setText("De");
		// Partner suggestions come before history ones in the adapter.
		Map<?, ?> partner = (Map<?, ?>) bar.getAdapter().getItem(0);
		Map<?, ?> history = (Map<?, ?>) bar.getAdapter().getItem(1);
		assertEquals(2, bar.getAdapter().getCount()); // Garden Depot is for tablets only
		assertEquals("Travel Desk", partner.get("title"));
		assertEquals("partner", partner.get("source"));
		assertEquals("http://news.example/decor", history.get("url"));
		assertEquals("history", history.get("source"));
		bar.getOnItemClickListener().onItemClick(null, null, 0, 0); // Robolectric's windows show no drop-down
		// Choosing the partner loads the partner's own address, not the text in the bar.
		assertEquals("https://shop5.example.com/", loaded(a));
	}

	@Test
	public void backWhileTypingGivesTheBarBackThePageAndLeavesThePageWhereItIs() {
		// the window has the focus, so keys go through it as a device's keys do, the bar's pre-IME step first
		MobileLauncherActivity a = Robolectric.buildActivity(MobileLauncherActivity.class).setup().windowFocusChanged(true).get();
		type(a, "one.example");
		// With a back history present, any back key that reached the page would be counted, which
		// the zero check below relies on.
		shadowOf(shown(a)).setCanGoBack(true); // the tab has an earlier page
		PerkAutoCompleteTextView bar = (PerkAutoCompleteTextView) a.findViewById(R.id.urlbar);
		bar.requestFocus();
		bar.setText("two.exa");
		InputMethodManager keyboard = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(bar, 0);
		// Both halves of the key press go through the view root so that the bar sees them as on a
		// device; idling after each lets posted work run.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			bar.getViewRootImpl().dispatchInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			idle(100);
		}
		assertFalse(bar.hasFocus());
		// The half-typed text is dropped, and the bar shows the loaded page's address again.
		assertEquals("http://one.example", bar.getText().toString());
		assertEquals(0, shadowOf(shown(a)).getGoBackInvocations());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void tabsOpenSwitchAndCloseAndPrivateTabsLeaveNoHistory() {
		MobileLauncherActivity a = launcher();
		DBHandlerHistory history = new DBHandlerHistory(app);
		type(a, "one.example");
		finishPage(a, "One");
		// Only the normal tab's visit is recorded, so a count still at 1 after "Two" shows that
		// the private tab wrote no history.
		assertEquals(1, history.getHistoryItemsCount());
		PerkWebView first = shown(a);

		a.findViewById(R.id.tabs_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tabswitcher).getVisibility());
		a.findViewById(R.id.new_private_tab).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.tabswitcher).getVisibility());
		assertEquals(2, MobileLauncherActivity.mAdapter.getCount());
		assertTrue(shown(a).isPrivateTab);
		type(a, "two.example");
		finishPage(a, "Two");
		assertEquals(1, history.getHistoryItemsCount());
		// The tabs button's text is the number of open tabs.
		assertEquals("2", ((TextView) a.findViewById(R.id.tabs_button)).getText().toString());

		ListView list = (ListView) a.findViewById(R.id.tablist);
		// Row 0 is the first tab, titled from the page it finished.
		View row = MobileLauncherActivity.mAdapter.getView(0, null, list);
		assertEquals("One", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.performClick();
		assertEquals(first, shown(a));
		assertEquals("http://one.example", ((TextView) a.findViewById(R.id.urlbar)).getText().toString());
		// Closing the private tab at index 1 leaves the first tab shown.
		MobileLauncherActivity.mAdapter.getView(1, null, list).findViewById(R.id.closetab).performClick();
		assertEquals(1, MobileLauncherActivity.mAdapter.getCount());
		assertEquals(first, shown(a));
		// the last tab closed leaves a default tab
		MobileLauncherActivity.mAdapter.getView(0, null, list).findViewById(R.id.closetab).performClick();
		assertEquals(1, MobileLauncherActivity.mAdapter.getCount());
		assertTrue(loaded(a).startsWith("file:///android_asset/newtabpage.html"));
	}

	@Test
	public void broadcastsOpenATabHideTheMenuShowTheLoginAndCloseADownloadsTab() {
		MobileLauncherActivity a = launcher();
		broadcast(new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB).putExtra("open_url", UrlConstants.EARN_URL));
		assertEquals(2, MobileLauncherActivity.mAdapter.getCount());
		// The new tab becomes the shown one, so its address is what loaded() returns.
		assertEquals(UrlConstants.EARN_URL, loaded(a));

		a.findViewById(R.id.menu_button).performClick();
		assertEquals(View.VISIBLE, MobileLauncherActivity.menuslider.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A touch on the page while the menu is open hides the menu.
		shown(a).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(100);
		assertEquals(View.GONE, MobileLauncherActivity.menuslider.getVisibility());

		broadcast(new Intent(MobileLauncherActivity.PERK_USER_SHOW_LOGIN_SIGNUP));
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertNotNull(login.findViewById(R.id.loginBtn));
		login.dismiss();

		String file = UrlConstants.BASE_URL + "/files/report.pdf";
		broadcast(new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB).putExtra("open_url", file));
		assertEquals(3, MobileLauncherActivity.mAdapter.getCount());
		// A download started in the tab opened for the file closes that tab and returns to the
		// Earn tab before it.
		shown(a).onDownloadStart(file, "ua", "attachment", "application/pdf", 10);
		idle(100);
		assertEquals(2, MobileLauncherActivity.mAdapter.getCount());
		assertEquals(UrlConstants.EARN_URL, loaded(a));
		// the downloaded address goes to this app alone
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void logInShowsTheBalanceBookmarksThePageAndLogOutUnassignsTheDevice() throws Exception {
		MobileLauncherActivity a = launcher();
		// Creates a new account on each run, with the nanoTime suffix keeping the e-mail unique.
		StandInAccount user = StandInAccount.signUp("launcher" + System.nanoTime() + "@example.com");
		prefs.edit().putString("perkBalance", "150").commit();
		new Utils.AssignUserDevice().execute();
		// Waits until device assignment has run before the login broadcast is sent.
		awaitTasks();

		broadcast(new Intent(MobileLauncherActivity.PERK_USER_LOGGEDIN));
		TextView points = (TextView) a.findViewById(R.id.perk_points);
		assertEquals("150", points.getText().toString());
		// Once logged in, the page is reloaded with the account token as its last query parameter.
		assertTrue(loaded(a).endsWith("&access_token=" + user.token));

		// Bookmark this Page adds the page on the server; the bookmark then comes up in the suggestions
		type(a, UrlConstants.EARN_URL);
		finishPage(a, "Earn");
		fromMenu(a, "Bookmark this Page");
		// The bookmark dialog appears only after background work, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(UrlConstants.EARN_URL, ((TextView) add.findViewById(R.id.address)).getText().toString());
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitTasks();
		broadcast(new Intent(MobileLauncherActivity.PERK_CURRENCY_UPDATED));
		// Both waits come before the suggestion check, which expects the server-side bookmark to
		// be listed.
		awaitTasks();
		idle(100);
		AutoCompleteTextView bar = (AutoCompleteTextView) a.findViewById(R.id.urlbar);
		bar.requestFocus();
		bar.setText("earn");
		// The bookmark suggestion ranks ahead of the history suggestion.
		assertEquals("bookmarks", ((Map<?, ?>) bar.getAdapter().getItem(0)).get("source"));
		assertEquals("history", ((Map<?, ?>) bar.getAdapter().getItem(1)).get("source"));

		broadcast(new Intent(MobileLauncherActivity.PERK_USER_LOGOUT));
		awaitTasks();
		// Logout leaves the token key holding an empty string but removes the balance key
		// entirely.
		assertEquals("", prefs.getString("prefAccess_token", "x"));
		assertFalse(prefs.contains("perkBalance"));
		assertEquals("", points.getText().toString());
		assertFalse(loaded(a).contains("access_token"));
		// the device is no longer the user's on the server
		assertNull(server.deviceUser(prefs.getString("device_id", "")));
	}

	@Test
	public void resetClosesEveryTabAndOpensOneDefaultTab() {
		MobileLauncherActivity a = launcher();
		broadcast(new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB).putExtra("open_url", UrlConstants.EARN_URL));
		Utils.editor.clear().commit(); // as Settings does before it broadcasts the reset
		broadcast(new Intent(MobileLauncherActivity.PERK_RESET_BROWSER));
		assertEquals(1, MobileLauncherActivity.mAdapter.getCount());
		// The reset wrote a fresh uuid, and the new default page carries it.
		assertTrue(prefs.getString("uuid", "").length() > 0);
		assertEquals("file:///android_asset/newtabpage.html?app_version=1.0&device_id=" + prefs.getString("uuid", ""), loaded(a));
	}

	@Test
	public void theKeypadIntentOpensATabAndFocusesTheBarWhenTheSettingIsOnAndTheWidgetOpensItsAddress() {
		Intent keypad = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);
		ActivityController<MobileLauncherActivity> controller = Robolectric.buildActivity(MobileLauncherActivity.class, keypad).setup();
		MobileLauncherActivity a = controller.get();
		View bar = a.findViewById(R.id.urlbar);
		assertEquals(1, MobileLauncherActivity.mAdapter.getCount());
		// Launched with searchbar_keypad unset, the keypad intent leaves a single tab and an
		// unfocused bar.
		assertFalse(bar.hasFocus());

		prefs.edit().putBoolean("searchbar_keypad", true).commit();
		// Delivers the intent to the running activity, as a repeat launch would.
		controller.newIntent(keypad);
		assertEquals(2, MobileLauncherActivity.mAdapter.getCount());
		assertTrue(bar.hasFocus());
		// Masks the soft-input mode to its state bits, so adjust flags in the same field do not
		// affect the comparison.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
				a.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

		// An intent with caller "widget" opens its data URI in a further tab.
		controller.newIntent(new Intent().putExtra("caller", "widget").setData(Uri.parse(UrlConstants.MYACCOUNT_URL)));
		assertEquals(3, MobileLauncherActivity.mAdapter.getCount());
		assertEquals(UrlConstants.MYACCOUNT_URL, loaded(a));
	}

	@Test
	public void theMenuEntriesReachTheirScreens() throws Exception {
		ActivityController<MobileLauncherActivity> controller = Robolectric.buildActivity(MobileLauncherActivity.class).setup();
		MobileLauncherActivity a = controller.get();
		String[][] screens = {{"Bookmarks and History", "com.obdarex.perkmobile.BookmarksHistoryActivity"},
				{"Shop", ShopActivity.class.getName()}, {"Redeem", RedeemActivity.class.getName()},
				{"Sweepstakes", SweepstakesActivity.class.getName()}, {"Settings", SettingsActivity.class.getName()},
				{"Help", HelpActivity.class.getName()}};
		for (String[] screen : screens) {
			// Each entry is checked by the component of the intent that fromMenu returns for it.
			assertEquals(screen[1], fromMenu(a, screen[0]).getComponent().getClassName());
		}
		// on the default page the page entries are greyed and do nothing
		assertNull(fromMenu(a, "Checkin"));
		assertNull(fromMenu(a, "Share"));

		type(a, "shop.example/item");
		finishPage(a, "An item");
		// logged out, Checkin (menu and button) and My Account ask to log in
		for (Runnable tap : new Runnable[] {() -> fromMenu(a, "Checkin"), () -> MobileLauncherActivity.checkin_earn.performClick(),
				() -> fromMenu(a, "My Account")}) {
			tap.run();
			// No screen starts and a login dialog shows instead; dismissing it keeps the next
			// pass's latest dialog its own.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn));
			ShadowDialog.getLatestDialog().dismiss();
		}
		// After sign-up, the Checkin intent carries this account's token.
		String token = StandInAccount.signUp("menu" + System.nanoTime() + "@example.com").token;
		Intent checkin = fromMenu(a, "Checkin");
		assertEquals(Checkin.class.getName(), checkin.getComponent().getClassName());
		assertEquals("An item", checkin.getStringExtra("URL_TITLE"));
		assertEquals("http://shop.example/item", checkin.getStringExtra("URL_LINK"));
		assertEquals("http://shop.example/item", checkin.getStringExtra("ActiveTabUrl"));
		assertEquals(token, checkin.getStringExtra("AccessToken"));
		assertEquals(prefs.getString("uuid", "x"), checkin.getStringExtra("UUID"));
		// The read defaults to true, so a false result proves that the extra is set to false.
		assertFalse(checkin.getBooleanExtra("Checkedin", true));
		// Checkin reports the check-in; back on the page the button is gone
		MobileLauncherActivity.IscheckedIn = true;
		controller.pause().resume();
		assertEquals(View.GONE, MobileLauncherActivity.checkin_earn.getVisibility());

		// Share yields a chooser whose wrapped intent carries the page address as EXTRA_TEXT.
		Intent share = fromMenu(a, "Share").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://shop.example/item", share.getStringExtra(Intent.EXTRA_TEXT));

		fromMenu(a, "Full Screen");
		assertEquals(View.GONE, a.findViewById(R.id.topbar).getVisibility());
		// Back in full screen restores the top bar instead of leaving the page.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.topbar).getVisibility());

		// logged in, My Account opens the account page
		fromMenu(a, "My Account");
		// My Account opens in a second tab.
		assertEquals(2, MobileLauncherActivity.mAdapter.getCount());
		assertEquals(UrlConstants.MYACCOUNT_URL, loaded(a));
	}
}

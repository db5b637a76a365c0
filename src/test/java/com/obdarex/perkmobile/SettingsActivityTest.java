/*
 * Checks each entry of the Settings screen. The switches write preferences, and the account entry
 * logs the user in or out through broadcasts to the launcher. The link entries ask the launcher
 * for new tabs, and clear and reset wipe stored data. Helpers click an entry by finding its row in
 * the list, press a dialog button by its label, and read the last broadcast. Tests assert through
 * preferences, notifications, broadcasts, the databases and the cache folder.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.models.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen as the launcher's menu opens it. */
	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class, fromMenu(launcher(), "Settings")).setup().get();
	}

	/** Clicks the entry with this key in the screen's list. */
	static void click(PreferenceActivity screen, String key) {
		// Rows are matched by identity against findPreference(key), so the click lands on the row
		// bound to that preference. A key with no row ends in the AssertionError below.
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private Notification ongoing() {
		// The notification with id 4 is the one the splash screen is expected to post; the tests
		// check it with this id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Gives null when nothing has been broadcast, so a test can assert that a step sent
		// nothing.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	private static void confirm(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons are tried and whichever label matches is clicked. A label that matches
		// neither button clicks nothing.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which).getText().toString().equals(button)) dialog.getButton(which).performClick();
		}
		idle(100);
	}

	@Test
	public void theNotificationSwitchCancelsAndPostsTheSplashNotification() {
		// Started with MAIN and LAUNCHER, as the home screen starts the app.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		assertNotNull(ongoing());
		SettingsActivity settings = open();
		// The first click turns the switch off and cancels the notification. The second turns it
		// back on and posts it again, with a content intent that opens a keypad tab.
		click(settings, "persistent_notification");
		assertNull(ongoing());
		// the splash reads the setting on its next start and posts nothing
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNull(ongoing());
		click(settings, "persistent_notification");
		assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD,
				shadowOf(ongoing().contentIntent).getSavedIntent().getAction());
		// The value is stored as the string "true", not as a boolean.
		assertEquals("true", prefs().getString("persistentNotification", ""));
	}

	@Test
	public void theKeypadSwitchIsStored() {
		click(open(), "searchbar_keypad");
		// Unlike the notification setting, this switch is stored as a boolean under its own key.
		assertTrue(prefs().getBoolean("searchbar_keypad", false));
	}

	@Test
	public void theSearchEngineIsStoredWhereTheLauncherReadsIt() {
		SettingsActivity settings = open();
		click(settings, "searchEngine");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the list's second engine. Its value goes under the lowercase key
		// "searchengine", which differs from the preference key "searchEngine" whose summary is
		// checked below.
		list.getListView().performItemClick(null, 1, 1);
		list.dismiss(); // the platform dismisses it from a callback that does not run under Robolectric
		idle(100);
		assertEquals("bing", prefs().getString("searchengine", ""));
		assertEquals("bing", settings.findPreference("searchEngine").getSummary());
	}

	@Test
	public void aLoggedInAccountShowsTheEmailAndATapAsksToLogOut() throws Exception {
		String email = "settings" + System.nanoTime() + "@mail.example";
		StandInAccount.signUp(email);
		SettingsActivity settings = open();
		// While signed in, the title is the R.string.loggedout text and the summary is the
		// account's email. Logged out, the title is R.string.logindefault.
		assertEquals(app.getString(R.string.loggedout), settings.findPreference("accountName").getTitle());
		assertEquals(email, settings.findPreference("accountName").getSummary());
		click(settings, "accountName");
		// "No" keeps the account, so nothing is broadcast. "Yes" logs out and closes the screen.
		confirm("No");
		assertNull(lastBroadcast());
		click(settings, "accountName");
		confirm("Yes");
		assertEquals(MobileLauncherActivity.PERK_USER_LOGOUT, lastBroadcast().getAction());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void loggedOutTheAccountEntryOpensTheLogInPrompt() {
		SettingsActivity settings = open();
		assertEquals(app.getString(R.string.logindefault), settings.findPreference("accountName").getTitle());
		click(settings, "accountName");
		assertEquals(MobileLauncherActivity.PERK_USER_SHOW_LOGIN_SIGNUP, lastBroadcast().getAction());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void privacyTermsAndFeedbackOpenTheirPagesInNewTabs() {
		String[][] entries = {{"privacyPolicy", UrlConstants.privacy_policy_url},
				{"perkTerms", UrlConstants.terms_and_conditions_url},
				{"sendFeedback", "http://support.rewards-app.example/anonymous_requests/new"}};
		for (String[] entry : entries) {
			// Each click finishes the screen, so every entry gets a fresh one. Each entry is
			// paired with the URL expected in the "open_url" extra.
			SettingsActivity settings = open();
			click(settings, entry[0]);
			assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB, lastBroadcast().getAction());
			assertEquals(entry[1], lastBroadcast().getStringExtra("open_url"));
			assertTrue(settings.isFinishing());
		}
	}

	@Test
	public void offlineTheLinksSaySoAndRateDoesNothing() {
		// A null active network counts as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingsActivity settings = open();
		click(settings, "privacyPolicy");
		assertEquals("You don't have active data connection.", ShadowToast.getTextOfLatestToast());
		click(settings, "rateBrowser");
		// Offline, rate sends nothing, starts nothing and leaves the screen open.
		assertNull(lastBroadcast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void theVersionIsShown() throws Exception {
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The summary is the package's versionName prefixed with "v".
		assertEquals("v" + version, open().findPreference("perkVersion").getSummary());
	}

	@Test
	public void rateOpensTheMarketPage() {
		SettingsActivity settings = open();
		click(settings, "rateBrowser");
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI names the app's own package id.
		assertEquals("market://details?id=com.obdarex.perkmobile", market.getDataString());
	}

	private DBHandlerHistory browsedAndBookmarked() {
		DBHandlerHistory db = new DBHandlerHistory(app);
		// Adds one history row through the handler and one bookmark inserted straight into the
		// "bookmarks" table. The database is then closed; later calls on the helper open it again.
		db.addHistoryItem(new HistoryItem("http://a.example/", "A", "1"));
		ContentValues bookmark = new ContentValues();
		bookmark.put("_url", "http://b.example/");
		db.getWritableDatabase().insert("bookmarks", null, bookmark);
		db.close();
		return db;
	}

	private static long bookmarks(DBHandlerHistory db) {
		SQLiteDatabase d = db.getReadableDatabase();
		// Counts every row in the bookmarks table, however many were added.
		return DatabaseUtils.queryNumEntries(d, "bookmarks");
	}

	@Test
	public void clearHistoryEmptiesTheHistoryAndTheWebCacheButKeepsBookmarks() throws Exception {
		SettingsActivity settings = open();
		DBHandlerHistory db = browsedAndBookmarked();
		File webCache = new File(app.getCacheDir(), "WebView/Default/cache_data");
		// Creates a WebView-style cache folder holding one file. Asserting that it was created
		// makes the later exists() check meaningful.
		assertTrue(webCache.mkdirs() && new File(webCache, "index").createNewFile());
		click(settings, "clearHistory");
		confirm("Clear");
		assertEquals(0, db.getHistoryItemsCount());
		assertEquals(1, bookmarks(db));
		assertFalse(webCache.exists());
		// Clearing leaves the settings screen open, unlike reset.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void resetClearsSettingsHistoryAndBookmarksThenTellsTheLauncher() throws Exception {
		StandInAccount.signUp("reset" + System.nanoTime() + "@mail.example");
		// A non-default value that the reset must remove.
		prefs().edit().putString("searchengine", "bing").commit();
		SettingsActivity settings = open();
		DBHandlerHistory db = browsedAndBookmarked();
		// Read before the reset, so it can be compared with the id made afterwards.
		String uuid = prefs().getString("uuid", "");
		click(settings, "resetBrowser");
		confirm("Reset");
		// all gone; the launcher, told of the reset, has made a new device id, which the device calls send
		assertEquals(new HashSet<String>(Arrays.asList("uuid", "device_id")), prefs().getAll().keySet());
		// If the key were missing, the default would equal the old id and the assertion would
		// fail, so this also checks that a new id was written.
		assertNotEquals(uuid, prefs().getString("uuid", uuid));
		assertEquals(prefs().getString("uuid", ""), prefs().getString("device_id", ""));
		assertEquals(0, db.getHistoryItemsCount());
		assertEquals(0, bookmarks(db));
		assertEquals(MobileLauncherActivity.PERK_RESET_BROWSER, lastBroadcast().getAction());
		assertTrue(settings.isFinishing());
	}
}

/*
 * Tests the history tab of the bookmarks and history screen against two entries written straight
 * into the history database before the screen opens. Setup opens the screen from the launcher's
 * menu, switches the tab host to its second tab, and checks that the view pager followed. The
 * tests then read the list shown by the HistoryFragment. One test checks newest-first order and
 * that a tap broadcasts a new-tab request and closes the screen. The other confirms the clear
 * dialog, then waits for the database and the cache file to empty.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebViewDatabase;
import android.widget.ListView;
import android.widget.TabHost;

import com.obdarex.perkmobile.fragments.HistoryFragment;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.models.HistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The history tab of the bookmarks and history screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opened on the application context, so it reads and writes the same history table that the
	 * screen lists.
	 */
	private DBHandlerHistory db;
	private BookmarksHistoryActivity host;

	@Before
	public void visitTwoPagesAndOpenHistory() {
		MobileLauncherActivity browser = launcher();
		db = new DBHandlerHistory(app);
		db.addHistoryItem(new HistoryItem("http://first.example/", "First page", "1")); // written by the launcher
		// Added second, with "2" against the first entry's "1", so it must head the list for the
		// newest-first check to hold.
		db.addHistoryItem(new HistoryItem("http://second.example/", "Second page", "2"));
		host = Robolectric.buildActivity(BookmarksHistoryActivity.class, fromMenu(browser, "Bookmarks and History")).setup().get();
		((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(1); // the HISTORY tab
		idle(100);
		// Pager item 1 confirms that the tab switch also moved the pager once the 100 ms idle has
		// run.
		assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/**
	 * Searches the attached fragments on each call and returns null when no HistoryFragment is
	 * attached; it throws if that fragment has no view yet.
	 */
	private ListView list() {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f instanceof HistoryFragment) return (ListView) f.getView().findViewById(R.id.list);
		}
		return null;
	}

	@Test
	public void theNewestVisitComesFirstAndATapOpensItInANewTab() {
		assertEquals(2, list().getCount());
		assertEquals("Second page", ((HistoryItem) list().getAdapter().getItem(0)).getTitle());
		list().performItemClick(null, 0, 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB, sent.get(sent.size() - 1).getAction());
		assertEquals("http://second.example/", sent.get(sent.size() - 1).getStringExtra("open_url"));
		assertTrue(host.isFinishing());
	}

	@Test
	public void clearEmptiesTheHistoryTheWebFormDataAndTheCache() throws Exception {
		// A file in the cache directory gives the clear step something to delete, and exists()
		// checks it afterwards.
		File cached = new File(app.getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());
		host.findViewById(R.id.clear_history).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.clearhistorymessage2), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing completes asynchronously, so the test polls until both the table is empty and
		// the file is gone.
		waitFor(() -> db.getHistoryItemsCount() == 0 && !cached.exists());
		// After clearing, the list has no adapter at all rather than an empty one.
		assertNull(list().getAdapter());
		assertTrue(shadowOf(WebViewDatabase.getInstance(app)).wasClearFormDataCalled());
		// Clearing keeps the screen open, unlike a tap on an entry.
		assertFalse(host.isFinishing());
	}
}

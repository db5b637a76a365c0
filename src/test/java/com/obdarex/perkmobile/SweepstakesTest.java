package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdarex.perkmobile.adapters.PagerAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SweepstakesTest extends AccountTestSupport {

	private ActivityController<MobileLauncherActivity> browser;
	private ActivityController<SweepstakesActivity> sweeps;
	private ActivityController<SweepstakesDetailActivity> detail;

	@Before
	public void noChainOfScreensOpen() {
		// Both flags are static, so a value left by an earlier test in the same process would
		// carry over into the next test's screens.
		UrlConstants._sTakesEarnMore = UrlConstants._sTakesFinish = false; // static for the process, as is the app's
	}

	/** Opens Sweepstakes as the launcher's menu does. */
	private SweepstakesActivity openSweepstakes() {
		browser = Robolectric.buildActivity(MobileLauncherActivity.class).setup();
		Intent intent = fromMenu(browser.get(), "Sweepstakes");
		synchronized (server) { // the server answers once the screen has drawn its first frames (its menu), as over a network
			sweeps = Robolectric.buildActivity(SweepstakesActivity.class, intent).setup();
			idle(100);
		}
		return sweeps.get();
	}

	private View tab(int page) {
		// The fragment's view is null until the fragment has been created, which is why grid
		// checks tab(page) for null before it looks up the grid.
		Fragment f = ((PagerAdapter) ((ViewPager) sweeps.get().findViewById(R.id.viewpager)).getAdapter()).getItem(page);
		return f.getView();
	}

	/** The grid of a tab (0 FEATURED, 1 ALL), once its sweepstakes are in. */
	private GridView grid(int page) throws InterruptedException {
		// Checking the tab first keeps the poll from throwing before the fragment has a view.
		waitFor(() -> tab(page) != null && ((GridView) tab(page).findViewById(R.id.grid)).getAdapter() != null);
		return tab(page).findViewById(R.id.grid);
	}

	/** Taps a sweepstake in a tab and opens its detail with the intent the tap starts. */
	private SweepstakesDetailActivity openSweepstake(int page, int position) throws InterruptedException {
		grid(page).performItemClick(null, position, 0);
		// The intent the tap started is taken from the shadow, which removes it from the queue,
		// and the detail is built from it.
		detail = Robolectric.buildActivity(SweepstakesDetailActivity.class, shadowOf(sweeps.get()).getNextStartedActivity()).setup();
		return detail.get();
	}

	/** Chooses the entries in the detail, continues, checks what the screen says and sends them. */
	private SweepstakesContinue enter(int entriesChoice, String header) throws InterruptedException {
		((Spinner) detail.get().findViewById(R.id.spinner_sd)).setSelection(entriesChoice);
		detail.get().findViewById(R.id.sweepsButton).performClick();
		SweepstakesContinue c = Robolectric.buildActivity(SweepstakesContinue.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
		// Spinner choices map to entry counts: choice 0 is 1 entry, 1 is 5 and 3 is 25. So choice
		// 1 on a 100-token sweepstake gives 5 entries worth 500 tokens.
		assertEquals(header, text(c, R.id.tv_stakesContinue_header));
		c.findViewById(R.id.btn_sweeps_Continue).performClick();
		answer(null);
		return c;
	}

	/**
	 * Throws if no alert dialog has been shown yet.
	 */
	private static String answered() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	/**
	 * The screens under the one that set the flag come back to the front and close; the browser opens
	 * the given page in a new tab, or none; Sweepstakes opens again.
	 */
	private void theChainCloses(String opened) {
		// Calling pause and then resume stands for a screen coming back to the front once the
		// screen above it has closed. The screens are brought back deepest first, as a back stack
		// would return them.
		detail.pause().resume();
		assertTrue(detail.get().isFinishing());
		sweeps.pause().resume();
		assertTrue(sweeps.get().isFinishing());
		browser.pause().resume();
		// The browser should have one tab when nothing was opened, and two when the chain opened a
		// page in a new tab.
		assertEquals(opened == null ? 1 : 2, MobileLauncherActivity.mAdapter.getCount());
		if (opened != null) assertEquals(opened, shadowOf(shown(browser.get())).getLastLoadedUrl());
		// A fresh Sweepstakes screen must stay open, showing that nothing from the closed chain
		// still applies.
		assertFalse(openSweepstakes().isFinishing());
	}

	@Test
	public void theFeaturedAndAllTabsListTheirSweepstakesAndATapOpensTheOneTapped() throws Exception {
		openSweepstakes();
		GridView featured = grid(0), all = grid(1);
		assertEquals(2, featured.getAdapter().getCount());
		assertEquals(View.GONE, tab(0).findViewById(R.id.progress).getVisibility());
		assertEquals(4, all.getAdapter().getCount());
		SweepstakesDetailActivity d = openSweepstake(0, 0);
		assertEquals(cellTitle(featured, 0), text(d, R.id.sweepsTitle));
		assertEquals("100 per entry", text(d, R.id.sweepsPoints));
		touch(d, R.id.tv_next_sweepsDetails);
		assertEquals(cellTitle(featured, 1), text(d, R.id.sweepsTitle));
		// The second featured sweepstake is the last one, so there is no next one to move to.
		assertEquals(View.GONE, d.findViewById(R.id.tv_next_sweepsDetails).getVisibility());
		assertEquals(cellTitle(all, 3), text(openSweepstake(1, 3), R.id.sweepsTitle));
	}

	@Test
	public void anEntryIsChargedInTokensAndItsFinishScreenClosesTheChain() throws Exception {
		StandInAccount user = StandInAccount.signUp("sweeps" + System.nanoTime() + "@example.com");
		openSweepstakes();
		openSweepstake(0, 0); // Win a $100 Gift Card: 100 tokens an entry
		SweepstakesContinue c = enter(1, "You are submitting 5 Entries\nworth 500 tokens for a");
		assertEquals("Thank you! You've successfully entered this sweepstakes!", answered());
		ok();
		assertTrue(c.isFinishing());
		Intent finishIntent = shadowOf(c).getNextStartedActivity();
		SweepsTakesFinish f = Robolectric.buildActivity(SweepsTakesFinish.class, finishIntent).setup().get();
		assertTrue(text(f, R.id.tv_stakesContinue_title).matches("Your entry number is \\d+"));
		// Accounts start at 10000 tokens: 10000 − 5 × 100 = 9500, and the 100 points are
		// untouched.
		assertEquals(9500, user.user().getInt("available_tokens"));
		assertEquals(100, user.user().getInt("available_perks"));
		f.findViewById(R.id.btn_sweeps_Continue).performClick();
		assertTrue(f.isFinishing());
		theChainCloses(null);
	}

	@Test
	public void tooFewPointsForTheEntriesLeadToEarnMoreWhoseChainAlsoCloses() throws Exception {
		StandInAccount.signUp("short" + System.nanoTime() + "@example.com");
		openSweepstakes();
		openSweepstake(1, 0); // Win a Tablet: 10 points an entry, of the 100 points
		// Choice 3 is 25 entries at 10 points each, which is 250 points against the account's 100,
		// so 150 more are needed.
		SweepstakesContinue c = enter(3, "You are submitting 25 Entries\nworth 250 points for a");
		assertEquals("You need 150 points more to enter to this sweepstakes.", answered());
		ok();
		assertTrue(c.isFinishing());
		SweepstakesEarnMore earn = Robolectric.buildActivity(SweepstakesEarnMore.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("You need 150 points more to enter to this sweepstakes.", text(earn, R.id.text1));
		earn.findViewById(R.id.earnMore_button).performClick();
		assertTrue(earn.isFinishing());
		theChainCloses(UrlConstants.EARN_URL);
	}

	@Test
	public void aRefusedEntryShowsTheServersMessage() throws Exception {
		StandInAccount.signUp("soldout" + System.nanoTime() + "@example.com");
		openSweepstakes();
		openSweepstake(1, 3); // Win a Bike: no entries left
		// Choice 0 is a single 20-token entry. The server refuses it, so no finish screen starts
		// after OK.
		SweepstakesContinue c = enter(0, "You are submitting 1 Entry\nworth 20 tokens for a");
		assertEquals("Only 0 entries are left.", answered());
		ok();
		assertTrue(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void itsAccountDialogShowsTheTokensAndTheEntrysNotificationAndClears() throws Exception {
		StandInAccount user = StandInAccount.signUp("sweepsaccount" + System.nanoTime() + "@example.com");
		// The entry is made over the API before the screen opens, so the balance and the
		// notification are already on the server when the screen loads.
		user.enter("sw-time-1", 1);
		SweepstakesActivity a = openSweepstakes();
		// 9900 is 10000 minus the one 100-token entry.
		waitFor(() -> text(a, R.id.currency).equals("9900"));
		Dialog account = openAccount(a);
		assertEquals("9900", text(account, R.id.availableTokensTxt));
		assertEquals("Entered Win a $100 Gift Card with 1 entry for 100 tokens",
				((ListView) account.findViewById(R.id.list)).getAdapter().getItem(0));
		account.findViewById(R.id.clearNotifications).performClick();
		waitFor(() -> "Cleared all notifications".equals(ShadowToast.getTextOfLatestToast()));
		// The server's list is checked as well, so the toast alone cannot make the test pass.
		assertEquals(0, user.notifications().length());
	}

	@Test
	public void turningTheScreenKeepsTheAllTabAndWorksOffline() throws Exception {
		openSweepstakes();
		((TabHost) sweeps.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Calling recreate stands for turning the screen, and the ViewPager must come back on the
		// ALL page.
		sweeps.recreate();
		assertEquals(1, ((ViewPager) sweeps.get().findViewById(R.id.viewpager)).getCurrentItem());
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the screen is built and recreated again, and the test passes if
		// neither step throws.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SweepstakesActivity.class).setup().recreate();
	}

	@Test
	public void aRecycledCellShowsOnlyItsOwnSweepstake() throws Exception {
		openSweepstakes();
		GridView all = grid(1);
		// The timer for position 2 counts down. Rebinding the same cell to position 0 and idling 2
		// seconds shows whether the old countdown still writes into the cell or leaves its clock
		// icon behind.
		View cell = all.getAdapter().getView(2, null, all); // Win Headphones: under a day left, counting down
		all.getAdapter().getView(0, cell, all); // Win a Tablet: entries left
		idle(2000);
		assertEquals("1000 entries left", text(cell, R.id.grid_item_sweepsTimer));
		assertNull(((TextView) cell.findViewById(R.id.grid_item_sweepsTimer)).getCompoundDrawables()[0]);
	}
}

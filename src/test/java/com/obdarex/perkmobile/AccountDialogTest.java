/*
 * Drives the account dialog opened from RedeemActivity with Robolectric, against the API server at
 * UrlConstants.BASE_URL. Each test signs up a new account through StandInAccount, using a
 * nanoTime-stamped address so every run gets a fresh one. It checks in once so a notification
 * exists, then opens Redeem and the dialog. It waits on the background calls with waitFor before
 * asserting.
 */
package com.obdarex.perkmobile;

import static com.obdarex.perkmobile.RedeemTest.openRedeem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account dialog behind the currency button of Redeem (Sweepstakes' own copy is in SweepstakesTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest extends AccountTestSupport {

	@Test
	public void itShowsTheBalanceAndTheNotificationsMarksThemReadAndRefreshes() throws Exception {
		StandInAccount user = StandInAccount.signUp("account" + System.nanoTime() + "@example.com");
		user.checkIn("http://example.com/a");
		RedeemActivity redeem = openRedeem();
		Dialog account = openAccount(redeem);
		// 10010 is the 10000 tokens a new account holds (as AccountTest shows) plus 10 for the one
		// check-in. The wait is needed because the balance arrives from a background call.
		waitFor(() -> text(account, R.id.availableTokensTxt).equals("10010"));
		assertEquals("100", text(account, R.id.availablePointsTxt));
		assertEquals("0", text(account, R.id.pendingPointsText));
		assertEquals("100", text(redeem, R.id.currency));
		assertEquals("NOTIFICATIONS", text(account, R.id.notificationText));
		assertEquals("Checked in to http://example.com/a", ((ListView) account.findViewById(R.id.list)).getAdapter().getItem(0));
		// Showing the notifications marks them read, and that leaves the stored notificationCount
		// as an empty string rather than absent.
		waitFor(() -> "".equals(Utils.sharedPreferences.getString("notificationCount", null)));
		JSONObject notes = user.notifications();
		assertEquals("read", notes.getJSONObject(notes.keys().next()).getString("state"));

		user.checkIn("http://example.com/b");
		account.findViewById(R.id.refreshButton).performClick();
		// The refresh button fetches again, and the second check-in raises the tokens by another
		// 10, to 10020.
		waitFor(() -> text(account, R.id.availableTokensTxt).equals("10020"));
	}

	@Test
	public void clearEmptiesTheNotificationsAndViewAllOpensTheirPageInANewTab() throws Exception {
		StandInAccount user = StandInAccount.signUp("clear" + System.nanoTime() + "@example.com");
		user.checkIn("http://example.com/c");
		RedeemActivity redeem = openRedeem();
		Dialog account = openAccount(redeem);
		account.findViewById(R.id.clearNotifications).performClick();
		waitFor(() -> "Cleared all notifications".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing both shows a toast and changes the header text, and the server then holds no
		// notifications for the user.
		assertEquals("NO NEW NOTIFICATIONS", text(account, R.id.notificationText));
		assertEquals(0, user.notifications().length());

		account.findViewById(R.id.viedAllNotifications).performClick();
		// View All asks for the notifications page in a new tab, closes the dialog and finishes
		// Redeem.
		assertEquals(UrlConstants.viewAll_notification_url, openedTab());
		assertFalse(account.isShowing());
		assertTrue(redeem.isFinishing());
	}
}

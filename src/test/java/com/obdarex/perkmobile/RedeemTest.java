/*
 * Drives the redeem flow: the perk grids in two tabs, a perk's detail screen with its
 * previous/next arrows and lock, and what the redeem button leads to for a logged-out user, a
 * balance that covers the cost, one that falls short, and no stored balance. Each screen is built
 * from the intent its predecessor started, taken from the shadow, so the screens receive the same
 * extras they would in the app. Result code 1006 is handed back through receiveResult to check
 * that each parent screen finishes in turn. A balance counts as stored once Utils.GetCurrency has
 * written the "perkAvailableCurrency" key.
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
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends AccountTestSupport {

	/**
	 * The intent started by the last openPerk tap. It is kept so a test can return the detail
	 * screen's result to the Redeem screen against that same request.
	 */
	private Intent perkIntent;

	/** Opens Redeem as the launcher's menu does and waits for the perks. */
	static RedeemActivity openRedeem() throws InterruptedException {
		// setup() takes the activity through create, start and resume, using the intent that the
		// launcher's "Redeem" menu entry yields.
		RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class, fromMenu(launcher(), "Redeem")).setup().get();
		GridView gifts = redeem.findViewById(R.id.giftcardsgrid);
		// The perks load asynchronously; the test waits until the grid has an adapter before
		// anything reads it.
		waitFor(() -> gifts.getAdapter() != null);
		return redeem;
	}

	/** Taps a perk in a tab and opens the detail screen with the intent the tap starts. */
	private RedeemDetailActivity openPerk(RedeemActivity redeem, int grid, int position) {
		((GridView) redeem.findViewById(grid)).performItemClick(null, position, 0);
		// The tap starts the detail screen for a result. Building the detail from this exact
		// intent gives it the extras the grid sends.
		perkIntent = shadowOf(redeem).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RedeemDetailActivity.class, perkIntent).setup().get();
	}

	/** Signs up and stores the balance as the app does after a sign-up (Utils.GetCurrency). */
	static void signUpWithBalance() throws Exception {
		// The nanoTime suffix gives each call an address not used earlier in the run.
		StandInAccount.signUp("redeem" + System.nanoTime() + "@example.com");
		storeBalance();
	}

	static void storeBalance() throws InterruptedException {
		// GetCurrency works through Utils.sharedPreferences, which stays null until setContext is
		// called. The context is therefore set only when it is missing.
		if (Utils.sharedPreferences == null) Utils.setContext(RuntimeEnvironment.getApplication(), false);
		new Utils.GetCurrency().execute();
		// Returns as soon as the key exists, so a balance already stored by an earlier call ends
		// the wait at once.
		waitFor(() -> Utils.sharedPreferences.contains("perkAvailableCurrency"));
	}

	@Test
	public void thePerksComeInTwoTabs() throws Exception {
		RedeemActivity redeem = openRedeem();
		GridView gifts = redeem.findViewById(R.id.giftcardsgrid), others = redeem.findViewById(R.id.otherperksgrid);
		assertEquals(2, gifts.getAdapter().getCount());
		assertEquals("$10 Bookstore Gift Card", cellTitle(gifts, 1));
		assertEquals(2, others.getAdapter().getCount());
		assertEquals("Plant a Tree", cellTitle(others, 0));
		ViewFlipper flipper = redeem.findViewById(R.id.viewflipper);
		redeem.findViewById(R.id.secondtab).performClick();
		// Child index 1 of the flipper is the second tab's grid, and index 0 is the first tab's.
		assertEquals(1, flipper.getDisplayedChild());
		redeem.findViewById(R.id.firsttab).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void aPerksDetailGoesToTheNextAndPreviousAndShowsALock() throws Exception {
		RedeemDetailActivity detail = openPerk(openRedeem(), R.id.giftcardsgrid, 0);
		assertEquals("$5 Coffee Shop Gift Card", text(detail, R.id.redeemTitle));
		// The first perk has no previous one, so its arrow is gone. The last perk likewise has no
		// next arrow.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_prev_rewardsDetails).getVisibility());
		touch(detail, R.id.tv_next_rewardsDetails);
		assertEquals("$10 Bookstore Gift Card", text(detail, R.id.redeemTitle));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_next_rewardsDetails).getVisibility());
		// The second perk is locked: it shows the message and its redeem button is not clickable.
		// Going back to the first perk makes the button clickable again.
		assertEquals("Confirm your email to unlock this perk.", text(detail, R.id.tv_rewardsDetails_locked));
		assertFalse(detail.findViewById(R.id.redeemButton).isClickable());
		touch(detail, R.id.tv_prev_rewardsDetails);
		assertEquals("$5 Coffee Shop Gift Card", text(detail, R.id.redeemTitle));
		assertTrue(detail.findViewById(R.id.redeemButton).isClickable());
	}

	@Test
	public void withEnoughPointsTheRedeemPageOpensInANewTab() throws Exception {
		signUpWithBalance();
		RedeemActivity redeem = openRedeem();
		RedeemDetailActivity detail = openPerk(redeem, R.id.otherperksgrid, 0); // 50 of the 100 points
		detail.findViewById(R.id.redeemButton).performClick();
		// The redeem page for the "Plant a Tree" perk is REDEEM_URL followed by "/donation/201".
		assertEquals(UrlConstants.REDEEM_URL + "/donation/201", openedTab());
		// The detail screen finishes with 1006. Handing that code to the Redeem screen makes it
		// finish as well.
		assertEquals(1006, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
		shadowOf(redeem).receiveResult(perkIntent, 1006, null);
		assertTrue(redeem.isFinishing());
	}

	@Test
	public void withTooFewPointsItSaysHowManyAreMissingAndEarnMoreOpensTheEarnPage() throws Exception {
		signUpWithBalance();
		RedeemDetailActivity detail = openPerk(openRedeem(), R.id.giftcardsgrid, 0); // 500 of the 100 points
		detail.findViewById(R.id.redeemButton).performClick();
		Intent lessIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		RedeemCalculateLessActivity less = Robolectric.buildActivity(RedeemCalculateLessActivity.class, lessIntent).setup().get();
		// A 500-point cost against the stored 100 points gives 500 − 100 = 400 missing.
		assertEquals("You need 400 points more to get this perk.", text(less, R.id.text1));
		less.findViewById(R.id.earnMore_button).performClick();
		assertEquals(UrlConstants.EARN_URL, openedTab());
		assertEquals(1006, shadowOf(less).getResultCode());
		// The earn screen's 1006 is passed on: the detail screen finishes with that same code.
		shadowOf(detail).receiveResult(lessIntent, 1006, null);
		assertTrue(detail.isFinishing());
		assertEquals(1006, shadowOf(detail).getResultCode());
	}

	@Test
	public void whereTheStoredBalanceCoversTheCostTheDownloadLinkIsEmailed() throws Exception {
		StandInAccount.signUp("more" + System.nanoTime() + "@example.com");
		// the balance is not stored yet when the perk is redeemed, and is by the time the next screen opens
		RedeemDetailActivity detail = openPerk(openRedeem(), R.id.otherperksgrid, 0);
		detail.findViewById(R.id.redeemButton).performClick();
		Intent lessIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The balance is stored after the detail screen has already sent the user to the shortfall
		// screen. That screen checks the balance again when it is created, finds the cost covered,
		// finishes, and starts the email screen instead.
		storeBalance();
		RedeemCalculateLessActivity less = Robolectric.buildActivity(RedeemCalculateLessActivity.class, lessIntent).setup().get();
		assertTrue(less.isFinishing());
		Intent moreIntent = shadowOf(less).getNextStartedActivity();
		assertEquals("Plant a Tree", moreIntent.getStringExtra("redeemTitle"));
		RedeemCalculateMoreActivity more = Robolectric.buildActivity(RedeemCalculateMoreActivity.class, moreIntent).setup().get();
		more.findViewById(R.id.email_button).performClick();
		AlertDialog sent = answer(null);
		assertEquals("Email Sent!", shadowOf(sent).getTitle());

		StandInAccount.signUp(null); // a Facebook user without an email address
		more = Robolectric.buildActivity(RedeemCalculateMoreActivity.class, moreIntent).setup().get();
		more.findViewById(R.id.email_button).performClick();
		assertEquals("Something is wrong!", shadowOf(answer(sent)).getTitle());
	}

	@Test
	public void withNoBalanceStoredYetAllOfThePerksPointsAreMissing() throws Exception {
		StandInAccount.signUp("nobalance" + System.nanoTime() + "@example.com");
		RedeemDetailActivity detail = openPerk(openRedeem(), R.id.otherperksgrid, 0); // 50 points, no balance stored
		detail.findViewById(R.id.redeemButton).performClick();
		Intent lessIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		RedeemCalculateLessActivity less = Robolectric.buildActivity(RedeemCalculateLessActivity.class, lessIntent).setup().get();
		// With no balance stored, the missing amount is the whole cost: 50 − 0 = 50.
		assertEquals("You need 50 points more to get this perk.", text(less, R.id.text1));
	}

	@Test
	public void leavingWhileTheDownloadLinkIsEmailedEndsQuietly() throws Exception {
		signUpWithBalance();
		ActivityController<RedeemCalculateMoreActivity> more = Robolectric.buildActivity(RedeemCalculateMoreActivity.class).setup();
		synchronized (server) { // the answer comes once the screen is gone
			more.get().findViewById(R.id.email_button).performClick();
			more.pause().stop().destroy();
			// as the system does at destroy, the screen's windows (the progress dialog) go with it
			more.get().getWindowManager().removeViewImmediate(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		// This test has no assertions; it passes if the call that completes after destroy raises
		// nothing.
		finishServerCalls();
	}

	@Test
	public void loggedOutTheRedeemButtonAsksToLogIn() throws Exception {
		RedeemDetailActivity detail = openPerk(openRedeem(), R.id.giftcardsgrid, 0);
		detail.findViewById(R.id.redeemButton).performClick();
		// A logged-out tap shows the sign-up/log-in dialog (it has the signup_email field) and
		// opens no tab.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.findViewById(R.id.signup_email));
		assertNull(openedTab());
	}
}

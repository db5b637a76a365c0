/*
 * Exercises sign-up, log-in and skip from WalkThroughOneActivity with Robolectric, against the
 * server at UrlConstants.BASE_URL. The helpers open the walkthrough and press its button to get
 * the LoginSignupDialog, then fill its fields. Results are read from the default shared
 * preferences, from the latest alert's message and from the broadcasts the application sent. The
 * account calls run off the main thread, so the tests poll with waitFor before asserting. The
 * server field is asked which user a device id was assigned to.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The account jobs from the walkthrough screen and its sign-up / log-in dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * This is the Robolectric application, whose default preferences are the ones the walkthrough
	 * writes through Utils.editor.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The walkthrough as SplashActivity opens it on a first run. */
	private WalkThroughOneActivity walkthrough() {
		// setup() runs create, start and resume, so onCreate has already registered the currency
		// receiver before a test clicks anything.
		return Robolectric.buildActivity(WalkThroughOneActivity.class, new Intent(app, WalkThroughOneActivity.class))
				.setup().get();
	}

	private static Dialog prompt(WalkThroughOneActivity walkthrough) {
		walkthrough.findViewById(R.id.walkthrough_signup_login).performClick();
		// The prompt is taken as the most recently shown dialog, so this must run right after the
		// click.
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private String pref(String key) {
		// A missing key reads as an empty string, which is how the tests tell that no token was
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
	}

	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when there is no alert or the latest one is no longer showing,
		// so waitFor can poll it without a null check.
		return alert == null || !alert.isShowing() ? "" : String.valueOf(shadowOf(alert).getMessage());
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Collects the action of every broadcast the application has sent during this test, in
		// order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
		return actions;
	}

	private static String email() {
		// Eight characters of a random UUID give each test a new address, so a sign-up never meets
		// an existing account.
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	@Test
	public void skippingTheWalkthroughOpensTheBrowser() {
		WalkThroughOneActivity walkthrough = walkthrough();
		// Skip goes straight to openBrowser, which sets the walkthrough flag, starts
		// MobileLauncherActivity and finishes.
		walkthrough.findViewById(R.id.walkthrough_skip).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("walkthrough", false));
		assertEquals(MobileLauncherActivity.class.getName(),
				shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
		assertTrue(walkthrough.isFinishing());
	}

	@Test
	public void emailSignUpFromTheWalkthroughStoresTheAccountFetchesTheBalanceAssignsTheDeviceAndOpensTheBrowser()
			throws Exception {
		WalkThroughOneActivity walkthrough = walkthrough();
		Dialog prompt = prompt(walkthrough);
		// an address the app refuses; the dialog stays for the next one
		type(prompt, R.id.signup_email, "ines.ferreira@otterpost");
		type(prompt, R.id.password, "secret1");
		prompt.findViewById(R.id.create_account).performClick();
		// The app's own address check refuses this one before any call is made, so the prompt
		// stays open for a second try.
		assertEquals("Please use a valid Email ID for Sign Up!", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(prompt.isShowing());
		String email = email();
		type(prompt, R.id.signup_email, email);
		prompt.findViewById(R.id.create_account).performClick();
		assertFalse(prompt.isShowing());
		// The prompt closes at once after a good sign-up. The launcher starts only when
		// openBrowser runs after the balance is in, so the test waits for it.
		waitFor(() -> shadowOf(walkthrough).peekNextStartedActivity() != null);

		assertEquals(MobileLauncherActivity.class.getName(),
				shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Thanks for Signing Up!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(email, pref("prefEmailId"));
		assertEquals("usingEmail", pref("loginCheck"));
		assertNotEquals("", pref("prefAccess_token"));
		assertTrue(broadcasts().contains(MobileLauncherActivity.PERK_USER_LOGGEDIN));
		// the balance came with the signed GET of the user
		assertTrue(broadcasts().contains(MobileLauncherActivity.PERK_CURRENCY_UPDATED));
		// A new account comes back with 100 points available, none pending and 10000 tokens.
		assertEquals("100", pref("perkAvailableCurrency"));
		assertEquals("0", pref("perkPendingCurrency"));
		assertEquals("10000", pref("perkavailabletokens"));
		assertEquals("100", pref("perkBalance"));
		// The device is assigned after the account is stored, so the test polls until the server
		// maps this device_id to the new user id.
		waitFor(() -> String.valueOf(server.deviceUser(pref("device_id"))).equals(pref("prefUserId")));
	}

	@Test
	public void emailLogInRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		String email = email();
		// This creates the account on the server only, so this device starts with no stored token.
		String userId = StandInAccount.register(email).id; // as another device would
		WalkThroughOneActivity walkthrough = walkthrough();
		Dialog prompt = prompt(walkthrough);
		type(prompt, R.id.loginEmail, email);
		type(prompt, R.id.loginPassword, "secret2");
		prompt.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> alert().equals("Username and password do not match!"));
		// A wrong password leaves no access token stored.
		assertEquals("", pref("prefAccess_token"));

		// OK opens the prompt again
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the main looper time to show the reopened prompt before it is fetched as the
		// latest dialog.
		idle(100);
		prompt = ShadowDialog.getLatestDialog();
		type(prompt, R.id.loginEmail, email);
		type(prompt, R.id.loginPassword, "secret1");
		prompt.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> !pref("prefAccess_token").isEmpty());
		assertEquals(userId, pref("prefUserId"));
		assertEquals(email, pref("prefEmailId"));
		assertTrue(ShadowToast.showedToast("Succesfully authenticated!"));
		assertTrue(broadcasts().contains(MobileLauncherActivity.PERK_USER_LOGGEDIN));
		waitFor(() -> userId.equals(String.valueOf(server.deviceUser(pref("device_id")))));
	}

	@Test
	public void signUpChecksItsFieldsThenShowsTheServersRefusals() throws Exception {
		Dialog prompt = prompt(walkthrough());
		// empty fields and a short password stop before any call
		type(prompt, R.id.signup_email, "");
		type(prompt, R.id.password, "");
		prompt.findViewById(R.id.create_account).performClick();
		// Empty fields are marked with EditText errors rather than an alert.
		assertEquals("Enter Email ID", ((EditText) prompt.findViewById(R.id.signup_email)).getError().toString());
		assertEquals("Enter Password", ((EditText) prompt.findViewById(R.id.password)).getError().toString());
		type(prompt, R.id.signup_email, email());
		type(prompt, R.id.password, "12345");
		prompt.findViewById(R.id.create_account).performClick();
		assertEquals("The Password field must be at least 6 characters in length.", alert());
		// The five-character password is refused by the app itself, so no ProgressDialog has been
		// shown yet.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

		// an address the app takes but the server finds invalid
		type(prompt, R.id.signup_email, "name@-example.com");
		type(prompt, R.id.password, "secret1");
		prompt.findViewById(R.id.create_account).performClick();
		waitFor(() -> alert().equals("Please use a valid Email ID for Sign Up!"));
		// This address passes the app's check, so a ProgressDialog shows while the request runs.
		// The server's refusal then comes back with the same message as the app's own check.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

		String email = email();
		// Registering the address first makes the server answer that the user already exists.
		StandInAccount.register(email);
		prompt = prompt(walkthrough());
		type(prompt, R.id.signup_email, email);
		type(prompt, R.id.password, "secret1");
		prompt.findViewById(R.id.create_account).performClick();
		waitFor(() -> alert().equals("You are already registered with us. Please try Logging with us!"));
		assertEquals("", pref("prefAccess_token"));
	}

	@Test
	public void aSignUpOrLogInThatGetsNoAnswerClosesItsProgressWithAMessage() throws Exception {
		String register = UrlConstants.register_url, token = UrlConstants.auth_token_url;
		int port;
		// Binding port 0 picks a free port. Closing the socket right away leaves nothing listening
		// there, so both calls below fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Both static addresses point at that port. The finally block restores them because
		// UrlConstants is shared by every test in the process.
		UrlConstants.register_url = UrlConstants.auth_token_url = "http://localhost:" + port + "/v1/down.json";
		try {
			WalkThroughOneActivity walkthrough = walkthrough();
			String message = "Server is not responding. Please try again after sometime!";
			Dialog prompt = prompt(walkthrough);
			type(prompt, R.id.signup_email, email());
			type(prompt, R.id.password, "secret1");
			prompt.findViewById(R.id.create_account).performClick();
			waitFor(() -> ShadowToast.showedToast(message));
			// The failure must also dismiss the ProgressDialog, not only show the toast.
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

			// The toasts are reset so that the wait below sees the log-in's message, not the one
			// left by the sign-up.
			ShadowToast.reset();
			prompt = prompt(walkthrough);
			type(prompt, R.id.loginEmail, email());
			type(prompt, R.id.loginPassword, "secret1");
			prompt.findViewById(R.id.loginBtn).performClick();
			waitFor(() -> ShadowToast.showedToast(message));
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
			assertEquals("", pref("prefAccess_token"));
		} finally {
			UrlConstants.register_url = register;
			UrlConstants.auth_token_url = token;
		}
	}

	@Test
	public void facebookSignUpAndLogInUseTheFacebookUserId() throws Exception {
		WalkThroughOneActivity walkthrough = walkthrough();
		prompt(walkthrough).findViewById(R.id.facebookLogin).performClick();
		// A first Facebook log-in finds no account. Pressing the alert's OK reopens the prompt,
		// where Facebook sign-up is used.
		waitFor(() -> alert().equals("No account for this Facebook user. Please sign up first."));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.facebookSignup).performClick();
		waitFor(() -> shadowOf(walkthrough).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("You are registered successfully."));
		assertEquals("usingFacebook", pref("loginCheck"));
		String fbId = app.getSharedPreferences("facebook_standin", 0).getString("user_id", null);
		// The account's email is built from the Facebook user id that the facebook_standin
		// preferences hold.
		assertEquals("fb" + fbId + "@facebook.local", pref("prefEmailId"));
		String userId = pref("prefUserId"), token = pref("prefAccess_token");
		assertEquals("100", pref("perkAvailableCurrency"));
		waitFor(() -> userId.equals(String.valueOf(server.deviceUser(pref("device_id")))));

		// the same Facebook user logs in to the same account
		prompt(walkthrough()).findViewById(R.id.facebookLogin).performClick();
		// A changed token shows that the second log-in has finished, and the user id must stay the
		// same.
		waitFor(() -> !pref("prefAccess_token").equals(token));
		assertEquals(userId, pref("prefUserId"));
		assertTrue(ShadowToast.showedToast("Succesfully authenticated!"));
	}

	@Test
	public void theTermsPrivacyAndForgotPasswordPagesOpenFromTheDialog() throws Exception {
		WalkThroughOneActivity walkthrough = walkthrough();
		// Each row pairs a link in the dialog with the WebView id of the page it opens, and is
		// matched by index to urls.
		int[][] links = { { R.id.signup_TC_text1, R.id.terms_web }, { R.id.signup_PP_text1, R.id.terms_web },
				{ R.id.forgot_password, R.id.fp_web } };
		String[] urls = { UrlConstants.terms_and_conditions_url, UrlConstants.privacy_policy_url,
				UrlConstants.forgot_password };
		for (int i = 0; i < links.length; i++) {
			Dialog prompt = prompt(walkthrough);
			prompt.findViewById(links[i][0]).performClick();
			assertFalse(prompt.isShowing());
			WebView web = ShadowDialog.getLatestDialog().findViewById(links[i][1]);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			// a link in the page opens its address there and keeps the way back
			String link = urls[(i + 1) % urls.length];
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
			assertFalse(shadowOf(web).wasClearHistoryCalled());
			// Each address is also fetched directly, to check that the server returns 200 with an
			// HTML page that has a title.
			HttpURLConnection c = (HttpURLConnection) new URL(urls[i]).openConnection();
			assertEquals(200, c.getResponseCode());
			assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
		}
	}

	@Test
	public void anUnknownTokenLogsOutAndTheServersAnswerIsKept() throws Exception {
		// Utils must be given its context before Utils.editor can be used outside an activity.
		Utils.setContext(app, false);
		// An access token the server does not know, together with a user id, sets up a logged-in
		// state for the 401 to undo.
		Utils.editor.putString("prefAccess_token", "unknown").putString("prefUserId", "7").commit();
		new Utils.GetCurrency().execute();
		// GetCurrency shows the message of the 401 answer, which WebService now keeps
		waitFor(() -> ShadowToast.showedToast("Authorization failure: Could not find user with supplied access token"));
		assertTrue(ShadowToast.showedToast(Utils.UNAUTHORIZED));
		// After the 401, both the stored token and the user id are cleared.
		assertEquals("", pref("prefAccess_token"));
		assertEquals("", pref("prefUserId"));
	}
}

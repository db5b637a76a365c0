package com.obdarex.perkmobile.constants;

/**
 * The addresses of the Perk API server and its pages, all on one base address.
 * The base is the JVM system property perk.api (default: the stand-in server on this machine).
 */
public class UrlConstants {

	public static final String BASE_URL = System.getProperty("perk.api", "http://localhost:8765");

	// API calls
	public static String register_url = BASE_URL + "/v1/users.json";
	public static String auth_token_url = BASE_URL + "/v1/oauth/token.json";
	/** + access token + ".json" */
	public static String GET_USER_URL = BASE_URL + "/v1/users/";
	/** + access token + "/devices.json" */
	public static String ASSIGN_DEVICE = BASE_URL + "/v1/users/";
	/** + ".json", or + "/" + access token + "/" + id + ".json" */
	public static String bookmark_url = BASE_URL + "/v1/bookmarks";
	public static String usercheckInPressAPI = BASE_URL + "/v1/checkins.json";
	public static String send_reg_id = BASE_URL + "/v1/push_registrations.json";
	public static String REDEEM_API = BASE_URL + "/v1/rewards.json";
	public static String SWEEPSTAKE_API_ALL = BASE_URL + "/v1/sweepstakes.json";
	public static String SWEEPS_ENTRY = BASE_URL + "/v1/sweepstakes/entries.json";
	public static String getPerkBrowser = BASE_URL + "/v1/perk_browser/email.json";
	/** + user id + "/token/" + access token + "/device_id/" + uuid + "/device_type/" + type */
	public static String get_notification_url = BASE_URL + "/v1/notifications/user_id/";
	public static String set_notification_toReadState = BASE_URL + "/v1/notifications/read.json";
	public static String clear_notification_url = BASE_URL + "/v1/notifications/clear.json";

	// pages
	public static String terms_and_conditions_url = BASE_URL + "/terms.html";
	public static String privacy_policy_url = BASE_URL + "/privacy.html";
	public static String forgot_password = BASE_URL + "/forgot_password.html";
	public static String EARN_URL = BASE_URL + "/earn.html";
	public static String MYACCOUNT_URL = BASE_URL + "/my_account.html";
	/** + "/" + type + "/" + id */
	public static String REDEEM_URL = BASE_URL + "/redeem";
	public static String viewAll_notification_url = BASE_URL + "/notifications.html";
	public static String HELP_VIDEO_URL = BASE_URL + "/help_video.mp4";

	// state shared between screens
	public static boolean _isBookmarkUpdated = false;
	public static boolean _sTakesEarnMore = false;
	public static boolean _sTakesEarnMoreBack = false;
	public static boolean _sTakesFinish = false;
	public static boolean _sTakesTerms = false;
	public static boolean _sTakesForgot = false;
}

package com.obdarex.perkmobile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A user of the stand-in server, signed up over HTTP and stored in the settings as the app's sign-up stores it. */
class StandInAccount {

	final String id, token;

	private StandInAccount(JSONObject answer) throws Exception {
		id = answer.getString("user_id");
		token = answer.getString("access_token");
	}

	/** Signs up by email with the password secret1 (or by Facebook when email is null) as LoginSignupDialog sends it. */
	static StandInAccount register(String email) throws Exception {
		String form = email != null ? "type=email&password=secret1&email=" + email
				: "type=facebook&fb_user_id=" + System.nanoTime() + "&access_token=fb";
		return new StandInAccount(new JSONObject(call("POST", UrlConstants.register_url,
				form + "&client_secret=YOUR_CLIENT_SECRET&client_id=YOUR_CLIENT_ID&device_type=perk_aphone_browser&device_id=")));
	}

	/** Signs up as register does, and logs in with it. */
	static StandInAccount signUp(String email) throws Exception {
		StandInAccount a = register(email);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		e.putString("loginCheck", email != null ? "usingEmail" : "usingFacebook").putString("prefEmailId", email != null ? email : "")
				.putString("prefUserId", a.id).putString("prefAccess_token", a.token).putString("prefRefreshAccess_token", "r").commit();
		return a;
	}

	/** A check-in on the server's API, signed as the app signs it: it adds tokens and a notification. */
	void checkIn(String url) throws Exception {
		if (Utils.sharedPreferences == null) Utils.setContext(RuntimeEnvironment.getApplication(), false);
		new WebService(RuntimeEnvironment.getApplication()).getAPIResponseWithHMAC(UrlConstants.usercheckInPressAPI,
				"access_token=" + token + "&url=" + url, true);
	}

	/** Entries on the server's API: they charge the user and add a notification. */
	void enter(String sweepstake, int entries) throws Exception {
		call("POST", UrlConstants.SWEEPS_ENTRY, "uuid=" + sweepstake + "&access_token=" + token + "&number_of_entries=" + entries);
	}

	JSONObject user() throws Exception {
		return new JSONObject(new WebService(RuntimeEnvironment.getApplication()).getAPIResponseWithGet(
				UrlConstants.GET_USER_URL + token + ".json", "", true)).getJSONObject("data").getJSONObject("user");
	}

	JSONObject notifications() throws Exception {
		return new JSONObject(call("GET", UrlConstants.get_notification_url + id + "/token/" + token
				+ "/device_id/d/device_type/perk_aphone_browser", null)).getJSONObject("notifications");
	}

	static String call(String method, String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}

/*
 * Static helper that holds app-wide state and the account and balance plumbing around it.
 * setContext must run first: it stores the context, default preferences and their shared editor,
 * the web user agent, package info, display metrics, a hashed MAC and the "perk" system service
 * handle, and later methods read these fields. Account data lives in preferences under keys such
 * as prefAccess_token and perkAvailableCurrency. checkforPerkOS copies those values in from
 * systemui's perk_prefs, while setCurrencyPerkOS and GetCurrency broadcast them back out. The
 * device tasks call ForceLogout on a 401 response, which empties those keys through clearLogin.
 */
package com.obdarex.perkmobile.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.RedeemPerksModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Utils {

	/**
	 * Created in setContext and used by GetCurrency, so it is null until setContext has run.
	 */
	static WebService webservice;
	public static Context m_context;
	public static SharedPreferences sharedPreferences;
	/**
	 * One editor is shared by every writer in this class, so puts left uncommitted by one method
	 * are written by the next commit from any other method.
	 */
	public static SharedPreferences.Editor editor;
	public static DisplayMetrics display;
	public static PackageInfo pInfo;
	public static String macAddress;
	/**
	 * Nothing in this class adds to this list; getRewardList hands out this same instance, so
	 * callers' changes are seen by every other caller.
	 */
	private static ArrayList<RedeemPerksModel> rewardsList = new ArrayList<RedeemPerksModel>();
	public static String deviceId;
	public static String UA;
	/**
	 * Text shown by ForceLogout after a 401 response.
	 */
	public static String UNAUTHORIZED = "Authorization failure: \"Could not find user with supplied access token\"";
	/**
	 * Stays empty until makeAppUA runs; the device tasks send it as their User-Agent header.
	 */
	public static String gAppUA = "";
	/**
	 * Null until setContext, so updateApsalarCountly throws if it is called earlier.
	 */
	public static AppEventsLogger logger = null;

	/**
	 * sharedPreferences and editor are assigned before getUuid is called, because getUuid reads
	 * and writes through them. The WebView is built only to read the platform's default user agent
	 * into UA.
	 */
	public static void setContext(Context context, boolean isreceiver) {
		m_context = context;
		FacebookSdk.sdkInitialize(m_context);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		editor = sharedPreferences.edit();
		deviceId = Settings.Secure.getString(m_context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// device_id stores the persisted uuid from getUuid, not the raw ANDROID_ID held in
		// deviceId.
		editor.putString("device_id", getUuid());
		editor.commit();
		WebView wv = new WebView(m_context);
		UA = wv.getSettings().getUserAgentString();
		webservice = new WebService(context);
		pInfo = null;
		// display is assigned only after getPackageInfo succeeds, and makeAppUA at the end of this
		// method reads both pInfo and display.
		try {
			pInfo = m_context.getPackageManager().getPackageInfo(
					m_context.getPackageName(), 0);
			display = m_context.getResources().getDisplayMetrics();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Uses wlan0 whenever any network is connected and eth0 otherwise; failures are
			// swallowed, so macAddress keeps its previous value.
			if (isNetworkAvailableWithoutMessage())
				macAddress = getMACAddress("wlan0");
			else
				macAddress = getMACAddress("eth0");

		} catch (Exception e) {
		}
		// Non-null only on systems that register a "perk" service; checkforPerkOS and GetCurrency
		// use it to decide whether to exchange data with systemui.
		perk_svc = m_context.getSystemService("perk");
		makeAppUA();
		logger = AppEventsLogger.newLogger(m_context);
	}

	/**
	 * Builds the app user agent. For version "2.0", manufacturer "Acme", model "X1" and a 1920 by
	 * 1080 screen on release "5.0", the result is "PerkBrowser/2.0 (Acme; X1; 1920x1080; Android;
	 * 5.0) Mobile/PBAP". Height comes first here, the reverse of getResolution.
	 */
	public static void  makeAppUA(){
		int width = display.widthPixels;
		int height = display.heightPixels;
		StringBuffer sBuffer = new StringBuffer("PerkBrowser/");
		sBuffer.append(pInfo.versionName);
		sBuffer.append(" (");
		sBuffer.append(android.os.Build.MANUFACTURER);
		sBuffer.append("; ");
		sBuffer.append(android.os.Build.MODEL);
		sBuffer.append("; ");
		sBuffer.append(String.valueOf(height) + "x" + String.valueOf(width));
		sBuffer.append("; ");
		sBuffer.append("Android");
		sBuffer.append("; ");
		sBuffer.append(android.os.Build.VERSION.RELEASE);
		sBuffer.append(") Mobile/PBAP");
		gAppUA = sBuffer.toString();
	}

	/**
	 * Also returns false when m_context is unset, because the resulting exception is caught.
	 */
	public static boolean isNetworkAvailableWithoutMessage() {
		try {
			ConnectivityManager cm = (ConnectivityManager) m_context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, and a read or
	 * write error ends the copy silently, so the output may be partial with nothing to signal it.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Line terminators are dropped, so a file holding "a", newline, "b" yields "ab". The reader is
	 * closed only when every read succeeds.
	 */
	public static String readFileAsString(String filePath)
			throws java.io.IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		String line = null;
		String results = "";
		while ((line = reader.readLine()) != null) {
			results += line;
		}
		reader.close();

		return results;
	}

	public static ArrayList<RedeemPerksModel> getRewardList() {
		return rewardsList;
	}

	/**
	 * With a null name the first enumerated interface is used. The MAC is formatted as uppercase
	 * hex pairs joined by colons, for example "0A:1B:2C:3D:4E:5F", and that string is hashed with
	 * SHA1. The result is "" when no interface matches, when the matching interface has no
	 * hardware address, or on any error.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// Removes the trailing colon left by the loop.
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return SHA1(buf.toString());
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The do-while body runs twice,
	 * because the test sees 0 and then 1. For the byte 0xAF, the first pass masks the
	 * sign-extended shift to 0xA and appends 'a', and the second appends 'f', giving "af".
	 */
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (byte element : data) {
			int halfbyte = (element >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = element & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Returns 40 lowercase hex characters. ISO-8859-1 encodes every char as one byte, so
	 * text.length() equals the number of bytes passed to update.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * The dialog ignores outside touches and is not cancelable, and the key listener also consumes
	 * a Back release, so only the Ok button closes it.
	 */
	public static void showAlert(Context context, String title, String message) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					if (event.getAction() == KeyEvent.ACTION_UP
							&& !event.isCanceled()) {

						return true;

					}

				}

				return false;

			}

		});

		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	public static void updateApsalarCountly(String event) {

		// Apsalar is called only while a network is connected; Countly and the Facebook logger are
		// called regardless, and the Facebook event name gets an "Android_" prefix.
		if (isNetworkAvailableWithoutMessage()) {
			try {
				Apsalar.event(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Countly.sharedInstance().recordEvent(event, 1);
		logger.logEvent("Android_"+event);
	}

	/**
	 * Holds only the most recent loading dialog, so each startLoading should be followed by
	 * hideLoading before the next call, or the older dialog can no longer be dismissed here.
	 */
	public static ProgressDialog pdia;

	public static void startLoading(Context context) {
		try {
			ContextThemeWrapper ctw = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(ctw);
			pdia.setMessage("Loading...");
			// Back or a tap outside dismisses it, so callers cannot assume the dialog is still
			// showing when they call hideLoading.
			pdia.setCanceledOnTouchOutside(true);
			pdia.setCancelable(true);
			pdia.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pdia is not cleared after dismissing, so repeated calls reach the same dialog, and any
	 * exception they raise is swallowed.
	 */
	public static void hideLoading() {
		try {
			if (pdia != null) {
				pdia.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public static boolean isEmailValid(String email) {
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	/**
	 * Returns the name of the first account of type com.google, or null when there is none.
	 */
	public static String getDefaultEmail() {
		AccountManager am = AccountManager.get(m_context);
		Account[] accounts = am.getAccounts();
		for (Account ac : accounts) {
			String possibleEmail = ac.name;
			String type = ac.type;
			if (type.equals("com.google")) {
				return possibleEmail;
			}
		}
		return null;
	}

	/**
	 * Falls back to "1.0" when the package cannot be found.
	 */
	public static String appVersion(Context context) {
		String result = "1.0";
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// can't find itself
		}
		return result;
	}

	/**
	 * Width comes first, for example "1080x1920", the opposite order to makeAppUA.
	 */
	public static String getResolution() {
		return String.valueOf(display.widthPixels) + "x"
				+ String.valueOf(display.heightPixels);
	}

	public static Object perk_svc = null;
	/**
	 * Broadcast action for profile data, sent to the package named in PERK_PROFILE_PACKAGE.
	 */
	public static final String PERK_PROFILE_UPDATED = "android.perk.PERK_PROFILE_UPDATED";
	private static final String PERK_PROFILE_PACKAGE = "com.android.systemui";

	/**
	 * Runs only when the "perk" service exists, and reads systemui's perk_prefs through a package
	 * context. Values are copied into this app's preferences only when the stored email is
	 * non-empty. The balance is apoints plus ppoints, so "120" and "30" store "150". A non-numeric
	 * number field throws before commit, leaving the earlier puts pending in the shared editor.
	 */
	public static void checkforPerkOS() {

		Log.v("perkdev", "perkdev about check perkinfo");
		if (perk_svc != null) {

			Context sysuicon = null;
			try {
				sysuicon = m_context.createPackageContext("com.android.systemui",
						0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Not data shared", e.toString());
			}

			if (sysuicon != null) {
				SharedPreferences perk_preferences = sysuicon
						.getSharedPreferences("perk_prefs", 0);

				String perk_email = perk_preferences.getString("email", "");
				String perk_acc_tok = perk_preferences.getString("access_token", "");
				String perk_ref_tok = perk_preferences.getString("refresh_token", "");
				String perk_apts = perk_preferences.getString("apoints", "");
				String perk_ppts = perk_preferences.getString("ppoints", "");
				String perk_noti_cnt = perk_preferences.getString("notificationcount", "");
				String perk_uid = perk_preferences.getString("uid", "");
				String perk_expires = perk_preferences.getString("expires_in", "");
				String perk_sysmil = perk_preferences.getString("sysmills", "");
				String perk_atokens = perk_preferences.getString("availabletokens", "");

				if (perk_email.length() > 0) {
					Log.v("perkdev","perkdev came inside the perkinfo valid");
					editor.putBoolean("walkthrough", true);
					editor.putBoolean("launchguidedtour", false);
					editor.putString("prefEmailId", perk_email);
					editor.putString("prefUserId", perk_uid);
					editor.putString("prefAccess_token", perk_acc_tok);
					editor.putString("prefRefreshAccess_token", perk_ref_tok);
					editor.putString("notificationCount", perk_noti_cnt);
					editor.putString("perkAvailableCurrency", perk_apts);
					editor.putString("perkPendingCurrency", perk_ppts);
					// An empty string stores 0 instead of being parsed.
					editor.putLong("prefExpires_in", perk_expires.length() > 0 ? Long.parseLong(perk_expires, 10) : 0);
					editor.putLong("prefSystemMills", perk_sysmil.length() > 0 ? Long.parseLong(perk_sysmil, 10) : 0);
					editor.putString("perkavailabletokens", perk_atokens);
					editor.putBoolean("walkthrough", true);
					editor.putBoolean("launchguidedtour", false);
					int i = perk_apts.length() > 0 ? Integer.parseInt(perk_apts) : 0;
					int j = perk_ppts.length() > 0 ? Integer.parseInt(perk_ppts) : 0;
					int r = i + j;
					String perkBalanceValue = String.valueOf(r);
					editor.putString("perkBalance", perkBalanceValue);
					editor.commit();

				}
			}
		}
	}
	
	/**
	 * Looks up the service again instead of reading the cached perk_svc field. When the service
	 * exists, a broadcast limited to systemui carries every account value, with availabletokens
	 * defaulting to "10000". A second broadcast with the same action but no extras and no target
	 * package is always sent.
	 */
	public static void setCurrencyPerkOS() {

		Object perk_svc = m_context.getSystemService("perk");

		if (perk_svc != null) {
			Intent pointintent = new Intent(PERK_PROFILE_UPDATED);
			pointintent.setPackage(PERK_PROFILE_PACKAGE);

			pointintent.putExtra("email", sharedPreferences.getString(
					"prefEmailId", ""));
			pointintent.putExtra("access_token", sharedPreferences.getString(
					"prefAccess_token", ""));
			pointintent.putExtra("refresh_token", sharedPreferences.getString(
					"prefRefreshAccess_token", ""));
			pointintent.putExtra("apoints", sharedPreferences.getString(
					"perkAvailableCurrency", ""));
			pointintent.putExtra("ppoints", sharedPreferences.getString(
					"perkPendingCurrency", ""));
			pointintent.putExtra("notificationcount", sharedPreferences
					.getString("notificationCount", ""));
			pointintent.putExtra("uid", sharedPreferences.getString(
					"prefUserId", ""));
			pointintent.putExtra(
					"expires_in",
					Long.toString(sharedPreferences
							.getLong("prefExpires_in", 0)));
			pointintent.putExtra("sysmills", Long.toString(sharedPreferences
					.getLong("prefSystemMills", 0)));
			pointintent.putExtra("availabletokens", sharedPreferences.getString(
					"perkavailabletokens", "10000"));
			m_context.sendBroadcast(pointintent);
		}
		Intent updatecurrencyIntent = new Intent(PERK_PROFILE_UPDATED);
		m_context.sendBroadcast(updatecurrencyIntent);
	}

	public static boolean currencyExecuting = false;
	/**
	 * Read only by GetCurrency, which clears it and sends walkthrough_currency_update after a
	 * successful refresh.
	 */
	public static boolean fromwalkthrough = false;

	/**
	 * Returns null when the Base64 input cannot be decoded; BitmapFactory also returns null for
	 * bytes that are not an image.
	 */
	public static Bitmap StringToBitMap(String image) {
		Bitmap bitmap = null;
		try {
			byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
		return bitmap;
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
	 * into long output.
	 */
	public static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public static String getDefaultUrl() {
		String append;
		if (sharedPreferences.getString("prefAccess_token", "").length() > 1) {
			append = "&device_id=" + sharedPreferences.getString("uuid", "")
					+ "&access_token="
					+ sharedPreferences.getString("prefAccess_token", "");
		} else {
			append = "&device_id=" + sharedPreferences.getString("uuid", "");
		}
		String newTabPage = "file:///android_asset/newtabpage.html" + getAppVersionCode()
				+ append;
		return newTabPage;
	}

	/**
	 * Needs pInfo, so setContext must have succeeded first.
	 */
	public static String getAppVersionCode() {
		String appVersionCode = "?app_version=" + pInfo.versionName;
		return appVersionCode;
	}

	/**
	 * The first call derives the id and persists it under "uuid", and later calls return that
	 * stored value. The random fallback is a 64-bit number in hex, so leading zeros are dropped
	 * and it can be shorter than 16 characters.
	 */
	public static String getUuid() {

		String uuid = sharedPreferences.getString("uuid", "");
		if (uuid.length() == 0) {
			uuid = Settings.Secure.getString(m_context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Falls back to a random id when ANDROID_ID is missing, too short or the known shared value
			if (uuid == null || uuid.equals("9774d56d682e549c")
					|| uuid.length() < 15) {
				SecureRandom random = new SecureRandom();
				uuid = new BigInteger(64, random).toString(16);
			}
			editor.putString("uuid", uuid);
			editor.commit();
		}
		return uuid;
	}

	/**
	 * Avoids repeating the brand. Manufacturer "acme" with model "acme X1" gives "Acme X1", and
	 * with model "X1" it also gives "Acme X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character changes, and strings that already start with an uppercase letter
	 * are returned as they are.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Formats the current local time with a numeric zone offset and URL-encodes it, turning ", "
	 * into "%2C%20", ":" into "%3A" and the offset's "+" into "%2B". Spaces become %20 instead of
	 * "+" so the value can go straight into a query string.
	 */
	public static String getTimestamp() {
		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		DateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
				Locale.US);
		String localTime = date.format(currentLocalTime);
		try {
			localTime = URLEncoder.encode(localTime, "UTF-8").replaceAll(
					"\\+", "%20");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		return localTime;
	}

	/**
	 * The GET runs in doInBackground and returns null on any failure, while onPostExecute on the
	 * main thread parses the reply and updates preferences.
	 */
	public static class GetCurrency extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				StringBuffer geturl = new StringBuffer();
				geturl.append(UrlConstants.GET_USER_URL).append(
						sharedPreferences.getString("prefAccess_token", ""));
				geturl.append(".json");
				apiResponse = webservice.getAPIResponseWithGet(
						geturl.toString(), "", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject jObject = new JSONObject(result);
					// A failed status shows a toast only when the message mentions an
					// authorization failure; other failures are ignored.
					if (jObject.getString("status").equalsIgnoreCase("fail")) {
						if (jObject.getString("message").contains(
								"Authorization failure")) {
							Toast.makeText(m_context,
									jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} else {
						// Missing fields throw JSONException, which is caught below. Because the
						// commit comes after all the puts, a partial reply commits nothing, but
						// its puts stay pending in the shared editor.
						JSONObject data = new JSONObject(jObject
								.getString("data"));
						JSONObject jUser = new JSONObject(data
								.getString("user"));

						// The balance is the sum of the two counts; for example, available 40 and
						// pending 10 store "50".
						int i = Integer.parseInt(jUser
								.getString("available_perks"));
						int j = Integer.parseInt(jUser
								.getString("pending_perks"));
						int r = i + j;
						String perkBalanceValue = String.valueOf(r);
						editor.putString("perkBalance", perkBalanceValue);
						editor.putString("perkAvailableCurrency",
								jUser.getString("available_perks"));
						editor.putString("perkPendingCurrency",
								jUser.getString("pending_perks"));
						editor.putString("perkavailabletokens",
								jUser.getString("available_tokens"));
						editor.putString("referralCode",
								jUser.getString("referral_id"));
						editor.putString("prefFirstName",
								jUser.getString("first_name"));
						editor.putString("prefLastName",
								jUser.getString("last_name"));
						editor.commit();
						// u21 is the inverse of the server's 21_and_over flag.
						if (jUser.getBoolean("21_and_over")) {
							editor.putBoolean("u21", false);
							editor.commit();
						} else {
							editor.putBoolean("u21", true);
							editor.commit();
						}

						// This app's currency broadcast is always sent, while the systemui copy is
						// sent only when the "perk" service exists.
						Intent currencyIntent = new Intent(
								MobileLauncherActivity.PERK_CURRENCY_UPDATED);
						m_context.sendBroadcast(currencyIntent);
						if (perk_svc != null) {
							Intent pointintent = new Intent(
									PERK_PROFILE_UPDATED);
							pointintent.setPackage(PERK_PROFILE_PACKAGE);
							pointintent
									.putExtra("email", sharedPreferences
											.getString("prefEmailId", ""));
							pointintent.putExtra("access_token",
									sharedPreferences.getString(
											"prefAccess_token", ""));
							pointintent.putExtra("refresh_token",
									sharedPreferences.getString(
											"prefRefreshAccess_token", ""));
							pointintent.putExtra("apoints", sharedPreferences
									.getString("perkAvailableCurrency", ""));
							pointintent.putExtra("ppoints", sharedPreferences
									.getString("perkPendingCurrency", ""));
							pointintent.putExtra("notificationcount",
									sharedPreferences.getString(
											"notificationCount", ""));
							pointintent.putExtra("uid", sharedPreferences
									.getString("prefUserId", ""));
							pointintent
									.putExtra(
											"expires_in",
											Long.toString(sharedPreferences
													.getLong("prefExpires_in",
															0)));
							pointintent.putExtra("sysmills", Long
									.toString(sharedPreferences.getLong(
											"prefSystemMills", 0)));
							pointintent.putExtra("availabletokens",
									sharedPreferences.getString(
											"perkavailabletokens", "10000"));
							m_context.sendBroadcast(pointintent);

						}

						if (fromwalkthrough) {
							fromwalkthrough = false;
							Intent updatecurrencyIntent = new Intent(
									"walkthrough_currency_update");
							m_context.sendBroadcast(updatecurrencyIntent);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers the device with a form-encoded PUT built from the stored token, device_id, version
	 * and timestamp. A 401 response forces a logout, and the task always returns null.
	 */
	static public class AssignUserDevice extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPut httpput = new HttpPut(new URI(UrlConstants.ASSIGN_DEVICE
						+ sharedPreferences.getString("prefAccess_token", "")
						+ "/devices.json"));
				httpput.setHeader("Device-Info", MobileLauncherActivity.apiUA);
				httpput.setHeader("User-Agent", gAppUA);
				List<NameValuePair> userInfo = new ArrayList<NameValuePair>();
				userInfo.add(new BasicNameValuePair("product_identifier",
						"perk_aphone_browser"));
				userInfo.add(new BasicNameValuePair("access_token",
						sharedPreferences.getString("prefAccess_token", "")));
				userInfo.add(new BasicNameValuePair("device_id",
						sharedPreferences.getString("device_id", "")));
				userInfo.add(new BasicNameValuePair("version", pInfo.versionName));
				userInfo.add(new BasicNameValuePair("timestamp", getTimestamp()));
				httpput.setEntity(new UrlEncodedFormEntity(userInfo));
				HttpResponse response = httpclient.execute(httpput);
				int responsecode = response.getStatusLine().getStatusCode();
				if (responsecode == 401) {
					ForceLogout();
				}
				Log.d("perkdev", "the resposne code is " + responsecode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Runs on the device tasks' worker threads: the preferences are cleared right away, and only
	 * the toast is moved to the main looper.
	 */
	public static void ForceLogout() {
		clearLogin();
		// Called from worker threads: the Toast is shown on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(m_context, UNAUTHORIZED, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Forgets the logged-in account and its balance. */
	public static void clearLogin() {
		editor.putString("prefEmailId", "");
		editor.putString("prefUserId", "");
		editor.putString("prefAccess_token", "");
		editor.putString("prefRefreshAccess_token", "");
		// A logged-out state keeps placeholder values instead of empty strings: "100" available
		// currency and "10000" tokens.
		editor.putString("perkAvailableCurrency", "100");
		editor.putString("perkPendingCurrency", "");
		editor.remove("notificationCount");
		editor.remove("perkBalance");
		editor.putString("perkavailabletokens", "10000");
		editor.putLong("prefExpires_in", 0);
		editor.putLong("prefSystemMills", 0);
		editor.commit();
	}

	/**
	 * Takes the access token from args[0] instead of preferences, so it still works after
	 * clearLogin has emptied prefAccess_token. The token fills both the path and the access_token
	 * query value, and the values are added to the URI as they are, apart from the timestamp,
	 * which getTimestamp has already encoded.
	 */
	static public class UnAssignUserDevice
			extends
				AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpDelete httpDelete = new HttpDelete(new URI(
						UrlConstants.ASSIGN_DEVICE
								+ args[0]
								+ "/devices.json?product_identifier=perk_aphone_browser"
								+ "&access_token=" + args[0] + "&device_id="
								+ sharedPreferences.getString("device_id", "")
								+ "&version=" + pInfo.versionName
								+ "&timestamp=" + getTimestamp()));
				httpDelete.setHeader("Device-Info",
						MobileLauncherActivity.apiUA);
				httpDelete.setHeader("User-Agent", gAppUA);
				HttpResponse response = httpclient.execute(httpDelete);
				int responsecode = response.getStatusLine().getStatusCode();
				if (responsecode == 401) {
					ForceLogout();
				}
				Log.d("perkdev", "the resposne code is " + responsecode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}

/*
 * Lets a user whose balance covers a perk request an email with a download link. onCreate
 * classifies the device as phone or tablet from the physical screen diagonal. When online, it also
 * loads the login email, token, user id and device uuid from shared preferences and wires the send
 * button. Each press runs emailReminderPost, which posts these values as a URL-encoded form in the
 * background, forces a logout on HTTP 401 and reports success or failure in a dialog.
 */
package com.obdarex.perkmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class RedeemCalculateMoreActivity extends InstrumentedActivity implements
		View.OnClickListener {

	String redeemURLStr, redeemTitleStr, redeemPointsStr, redeemDescStr;
	Button sendDownloadLink;
	/**
	 * Kept so the background task's dialogs can be built on this activity from inside the inner
	 * class.
	 */
	final Context context = this;
	/**
	 * These stay at their defaults until onCreate fills them; offline they are never filled, but
	 * the button is then never wired either, so no request is sent.
	 */
	String emailID = "", loginAccessToken = "", loginUserId = "", deviceType = "";
	String uuid = "";
	int sizeInInches = 0;
	private ProgressDialog pdia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstake_calculate_more_activity);

		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Pick deviceType from the screen diagonal: up to 6.0 inches is a
		// phone, anything larger a tablet
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Pixels divided by dots per inch give physical inches. Example: 1080x1920 at 480 dpi on
		// both axes is 2.25 by 4.0 inches, a diagonal of about 4.59, so perk_aphone_browser;
		// 1600x2560 at 320 dpi is 5 by 8, about 9.43, so perk_android_browser.
		float widthInInches = width / metrics.xdpi;
		float heightInInches = height / metrics.ydpi;
		double diagonalInInches = Math.sqrt(Math.pow(widthInInches, 2)
				+ Math.pow(heightInInches, 2));

		if (diagonalInInches <= 6.0) { // will be considered as a
														// phone
			deviceType = "perk_aphone_browser";
		} else { // will be
															// considered as a
															// tablet

			deviceType = "perk_android_browser";

		}

		// deviceType is set above on every path, but the credentials and the button listener are
		// set only when online.
		if (isNetworkAvailable()) {

		// Finding IDs
		sendDownloadLink = findViewById(R.id.email_button);

		Intent redeemPerkIntent = getIntent();

		// Getting values from Intent/Extras
		redeemURLStr = redeemPerkIntent.getStringExtra("redeemURL");
		redeemTitleStr = redeemPerkIntent.getStringExtra("redeemTitle");
		redeemPointsStr = redeemPerkIntent.getStringExtra("redeemPoints");
		redeemDescStr = redeemPerkIntent.getStringExtra("redeemDesc");

		emailID = Utils.sharedPreferences.getString("prefEmailId", "");
		loginAccessToken = Utils.sharedPreferences.getString(
				"prefAccess_token", "");
		loginUserId = Utils.sharedPreferences.getString("prefUserId", "");
		uuid = Utils.sharedPreferences.getString("uuid", "");

		// Setting event listener to button
		sendDownloadLink.setOnClickListener(this);
		// Print values
		System.out.println(emailID);
		System.out.println(loginUserId);
		System.out.println(uuid);
		}  else {
			Toast.makeText(getApplicationContext(),
					"No active data connection available", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// An AsyncTask instance can execute only once, so each press creates a new one.
		new emailReminderPost().execute();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Takes no input and publishes no progress; the result is the HTTP status code, or null when
	 * the request failed.
	 */
	private class emailReminderPost extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field so onPostExecute can dismiss it.
			pdia = new ProgressDialog(RedeemCalculateMoreActivity.this);
			pdia.setMessage("Sending you download email link!");

			pdia.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(UrlConstants.getPerkBrowser);

			httppost.setHeader("Device-Info", MobileLauncherActivity.apiUA);
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httppost.setHeader("User-Agent", Utils.gAppUA);

			Integer statusCode = null;

			StringEntity strEntity;
			try {
				// Each value is URL-encoded as UTF-8 so characters such as '&' or '=' in a token
				// or email cannot split the form fields.
				strEntity = new StringEntity("token="
						+ URLEncoder.encode(loginAccessToken, "UTF-8")
						+ "&id=" + URLEncoder.encode(loginUserId, "UTF-8")
						+ "&email=" + URLEncoder.encode(emailID, "UTF-8")
						+ "&device_type=" + URLEncoder.encode(deviceType, "UTF-8")
						+ "&device_id=" + URLEncoder.encode(uuid, "UTF-8"),
						HTTP.UTF_8);

				httppost.setEntity(strEntity);

	 	
				HttpResponse response = httpClient.execute(httppost);

				statusCode = response.getStatusLine().getStatusCode();

				// A 401 triggers the app-wide logout, yet the body is still read and the code
				// returned, so the user also sees the error dialog.
				if (statusCode == 401) {
					Utils.ForceLogout();
				} 
					System.out.println("HTTP Post status for email reminder: "
							+ statusCode);

					// The body is read line by line to the end and the stream closed, which
					// consumes the response entity.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}
					in.close();

				

			} catch (Exception e1) {
				e1.printStackTrace();
				// Any failure, whether from the network, encoding or reading, becomes null, which
				// onPostExecute treats the same as a non-200 status.
				statusCode = null;
			}

			return statusCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after doInBackground returns; the progress dialog closes
			// before either outcome dialog appears. Like show() below, dismiss() throws once the
			// activity's window is gone, for example after the user leaves mid-request.
			try {
				pdia.dismiss();
			} catch (Exception e2) {
			}
			// Only exactly 200 counts as success; 201, 401 or null all reach the error dialog.
			if (result != null && result.toString().equals("200")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle("Email Sent!");
				alertDialogBuilder
						.setMessage(
								"An email has been sent to your account successfully!")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show() can throw if the activity's window is already gone, for example after the
				// user leaves mid-request; that is caught so the callback ends quietly.
				try {
					alertDialog.show();
				} catch (Exception e2) {
				}
			}

			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle("Something is wrong!");
				alertDialogBuilder
						.setMessage(
								"Something went wrong please come after some time.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				try {
					alertDialog.show();
				} catch (Exception e2) {
				}
			}

		}
	}

}

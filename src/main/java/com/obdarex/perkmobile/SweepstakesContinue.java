/*
 * Shows a confirmation screen for entering a sweepstakes and then submits the entry. onCreate
 * reads the title, id, entry count, unit price and currency from the launching Intent, picks a
 * product identifier from the physical screen size, and builds a header that states the total
 * cost. Tapping the continue button starts a background task that sends these fields with the
 * stored access token and device id. onPostExecute then reads the JSON reply and shows a toast or
 * a dialog, some of which open a follow-up screen before finishing. The task reads the activity
 * fields that onCreate sets, so onCreate must have run before any click.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick compares the tapped view against btn_sweeps_Continue.
 */
public class SweepstakesContinue extends InstrumentedActivity implements
		View.OnClickListener {
	Button btn_sweeps_Continue;
	TextView tv_stakesContinue_header, tv_stakesContinue_title;
	/**
	 * These values come from Intent extras in onCreate and are reused by the entry request.
	 */
	String entries = "";
	String title = "";
	String sweepstake_id = "";
	String sweepsPrice = "";
	String currency_type = "";
	/**
	 * Set in onCreate from the screen diagonal and sent as product_identifier.
	 */
	String deviceType = "";
	/**
	 * Static, so each onCreate replaces the instance shared by every SweepstakesContinue, and the
	 * task uses whichever instance is current when it runs.
	 */
	private static WebService _webServices;
	TextView desc_to_user;
	ImageButton sweeps_continue_close;

	/**
	 * Read in onCreate, but the request reads the token from preferences again rather than from
	 * this field.
	 */
	String loginUserId = "", loginAccessToken = "";

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls are paired so the analytics library sees this screen only
		// while it is in the foreground.
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sweepstakes_continue);

		// Utils.sharedPreferences is read below for the user id and token, so it is set up from
		// the application context when still null.
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}

		sweeps_continue_close = findViewById(R.id.sweeps_continue_close);
		btn_sweeps_Continue = findViewById(R.id.btn_sweeps_Continue);
		tv_stakesContinue_header = findViewById(R.id.tv_stakesContinue_header);
		tv_stakesContinue_title = findViewById(R.id.tv_stakesContinue_title);
		desc_to_user = findViewById(R.id.sweeps_continue_desc);

		btn_sweeps_Continue.setOnClickListener(this);

		_webServices = new WebService(SweepstakesContinue.this);
		Intent sweepsIntent = getIntent();

		title = sweepsIntent.getStringExtra("title");
		sweepstake_id = sweepsIntent.getStringExtra("sweepstake_id");
		entries = sweepsIntent.getStringExtra("entries");
		sweepsPrice = sweepsIntent.getStringExtra("sweepsPrice");
		currency_type = sweepsIntent.getStringExtra("currency_type");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screens with a diagonal of up to 6 inches count as phones
		float widthInches = dm.widthPixels / dm.xdpi;
		// For example, a 1080x1920 screen at 420 dpi on both axes is about 2.57 by 4.57 inches,
		// which gives a diagonal of about 5.24 and so the phone identifier.
		float heightInches = dm.heightPixels / dm.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)
				+ Math.pow(heightInches, 2));
		if (diagonalInches <= 6.0) {
			deviceType = "perk_aphone_browser";
		} else {
			deviceType = "perk_android_browser";
		}
		loginUserId = Utils.sharedPreferences.getString("prefUserId", "");
		loginAccessToken = Utils.sharedPreferences.getString(
				"prefAccess_token", "");
		// Finishes on ACTION_DOWN, so the screen closes as soon as the finger lands. Returning
		// true then consumes the rest of that gesture.
		sweeps_continue_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					finish();
					flag = true;
				}
				return flag;
			}
		});

		// Without a connection, the header and title keep their layout defaults and only a toast
		// shows. onClick checks the connection again.
		if (isNetworkAvailable()) {
			// Exactly one entry shows the unit price as given; any other count shows price times
			// entries.
			if (entries.equals("1")) {
				// The match is case-insensitive. Any currency other than "points" is labelled
				// tokens and gets the other description text.
				if (currency_type.equalsIgnoreCase("points")) {

					tv_stakesContinue_header
							.setText(Html.fromHtml("You are submitting "
									+ entries + " Entry" + "<br>" + "worth "
									+ sweepsPrice + " points for a"));
					desc_to_user.setText(R.string.sTakesContinueText1);
				} else {
					tv_stakesContinue_header
							.setText(Html.fromHtml("You are submitting "
									+ entries + " Entry" + "<br>" + "worth "
									+ sweepsPrice + " tokens for a"));
					desc_to_user.setText(R.string.sTakesContinueText);
				}
			} else {
				if (currency_type.equalsIgnoreCase("points")) {
					tv_stakesContinue_header
							.setText(Html.fromHtml("You are submitting "
									+ entries
									+ " Entries"
									+ "<br>"
									+ "worth "
									+ String.valueOf((Integer.parseInt(sweepsPrice) * Integer
											.parseInt(entries)))
									+ " points for a"));
					desc_to_user.setText(R.string.sTakesContinueText1);
				} else {
					tv_stakesContinue_header
							.setText(Html.fromHtml("You are submitting "
									+ entries
									+ " Entries"
									+ "<br>"
									+ "worth "
									+ String.valueOf((Integer.parseInt(sweepsPrice) * Integer
											.parseInt(entries)))
									+ " tokens for a"));
					desc_to_user.setText(R.string.sTakesContinueText);
				}
			}

			tv_stakesContinue_title.setText(title);
		} else {
			Toast.makeText(getApplicationContext(),
					"No active data connection available", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btn_sweeps_Continue) {
			if (isNetworkAvailable()) {
				// The argument is not used; doInBackground builds the request from the activity
				// fields.
				new sweepstakesEntry().execute("");
			} else {
				Toast.makeText(getApplicationContext(),
						"No active data connection available",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Runs the entry request off the main thread. A progress dialog shows before the request and
	 * is dismissed before the reply is parsed.
	 */
	private class sweepstakesEntry extends AsyncTask<String, Void, String> {
		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(SweepstakesContinue.this);
			pdia.setMessage("Loading...");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			StringBuffer getparams = null;
			try {
				getparams = new StringBuffer();
				// The query string is built in the order uuid, access_token, device_identifier,
				// number_of_entries, product_identifier.
				getparams
						.append("uuid=")
						.append(sweepstake_id)
						.append("&access_token=")
						.append(Utils.sharedPreferences.getString(
								"prefAccess_token", ""))
						.append("&device_identifier=")
						.append(Utils.deviceId)
						.append("&number_of_entries=")
						.append(entries)
						.append("&product_identifier=")
						.append(deviceType);

				apiResponse = _webServices.getAPIResponse(UrlConstants.SWEEPS_ENTRY,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns null. Parsing null then fails in onPostExecute, which falls
				// into its catch and shows the not-responding toast.
				apiResponse = null;
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pdia != null) {
				// dismiss() throws once the activity's window is gone, e.g. when the user left
				// mid-request.
				try {
					pdia.dismiss();
				} catch (Exception e) {
				}
			}
			try {

				// Checks run in order: status error, success or fail first, then required_points,
				// then sweepstakes_entryid, and finally a generic dialog. A reply with one of
				// those three statuses but no message shows nothing and leaves the screen open.
				final JSONObject jObject = new JSONObject(result);
				if (jObject.has("status")
						&& jObject.getString("status").equalsIgnoreCase(
								"error")) {
					if (jObject.has("message")) {
						// An error reply only shows a short toast and keeps this screen, so the
						// user can press continue again.
						Toast.makeText(getApplicationContext(),
								jObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (jObject.has("status")
						&& jObject.getString("status").equalsIgnoreCase(
								"success")) {
					if (jObject.has("message")) {

						// The Holo Light wrapper styles the dialog regardless of the activity's
						// own theme.
						ContextThemeWrapper ctw = new ContextThemeWrapper(
								SweepstakesContinue.this,
								android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ctw).create();

						alertDialog.setMessage(jObject.getString("message"));
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Dismisses the dialog before finishing, so it is not left
										// attached to a closing window.
										alertDialog.dismiss();
										finish();
									}
								});
						alertDialog.show();
					}
				} else if (jObject.has("status")
						&& jObject.getString("status").equalsIgnoreCase(
								"fail")) {
					if (jObject.has("message")) {
						ContextThemeWrapper ctw = new ContextThemeWrapper(
								SweepstakesContinue.this,
								android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ctw).create();

						alertDialog.setMessage(jObject.getString("message"));

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										alertDialog.dismiss();
										finish();
									}
								});
						alertDialog.show();
					}
				}
				else if (jObject.has("required_points")) {
						ContextThemeWrapper ctw = new ContextThemeWrapper(
								SweepstakesContinue.this,
								android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ctw).create();

						alertDialog.setMessage("You need "+jObject.getString("required_points")+" points more to enter to this sweepstakes.");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										alertDialog.dismiss();
										// optString passes the count as a string even when the
										// JSON holds a number.
										startActivity(new Intent(SweepstakesContinue.this, SweepstakesEarnMore.class).putExtra("required_points", jObject.optString("required_points")));
										finish();
									}
								});
						alertDialog.show();
					
				} 
				
				else if (jObject.has("sweepstakes_entryid")) {
					ContextThemeWrapper ctw = new ContextThemeWrapper(
							SweepstakesContinue.this,
							android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(ctw)
							.create();

					alertDialog
							.setMessage("Thank you! You've successfully entered this sweepstakes!");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
									startActivity(new Intent(SweepstakesContinue.this, SweepsTakesFinish.class).putExtra("sweepstakes_entryid", jObject.optString("sweepstakes_entryid")));
									finish();
								}
							});
					alertDialog.show();
				} else {
					ContextThemeWrapper ctw = new ContextThemeWrapper(
							SweepstakesContinue.this,
							android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(ctw)
							.create();
					alertDialog.setMessage("Server is not responding Try again");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
									finish();
								}
							});
					alertDialog.show();
				}

			} catch (Exception e) {
				// Catches a null or non-JSON reply and any failure while building the dialogs. The
				// screen stays open behind the toast.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Server is not responding Try again",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A network that is still connecting counts as available. With no active network,
		// getActiveNetworkInfo returns null, which yields false.
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

}

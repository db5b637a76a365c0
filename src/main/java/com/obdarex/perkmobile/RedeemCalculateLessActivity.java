/*
 * Compares the user's stored point balance with a perk's cost and decides which redeem screen is
 * shown. When the balance falls short, this screen stays up, shows how many points are missing and
 * offers an earn-more button. When the balance covers the cost, it forwards the same four intent
 * extras to RedeemCalculateMoreActivity and closes itself. The earn-more button broadcasts a
 * new-tab request for the earn page, returns result code 1006 and finishes.
 */
package com.obdarex.perkmobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

public class RedeemCalculateLessActivity extends InstrumentedActivity implements
		View.OnClickListener {
	String redeemURLStr, redeemTitleStr, redeemPointsStr, redeemDescStr,
			value = null;
	/**
	 * Static, so the balance last read by any instance stays visible to other classes until the
	 * next onCreate overwrites it.
	 */
	public static String perkAvailableCurrency;
	TextView text1, text2;
	Button earnMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_calculate_less_activity);
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		if (isNetworkAvailable()) {
		perkAvailableCurrency = Utils.sharedPreferences.getString(
				"perkAvailableCurrency", "0");
		Intent redeemPerkIntent = getIntent();

		// Getting values from Intent/Extras
		redeemURLStr = redeemPerkIntent.getStringExtra("redeemURL");
		redeemTitleStr = redeemPerkIntent.getStringExtra("redeemTitle");
		redeemPointsStr = redeemPerkIntent.getStringExtra("redeemPoints");
		redeemDescStr = redeemPerkIntent.getStringExtra("redeemDesc");

		// Finding IDs
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		earnMore = findViewById(R.id.earnMore_button);
		clsOperation objOperation = new clsOperation();
		// Both the redeemPoints extra and the stored balance must hold decimal integers, since
		// parseInt throws on anything else.
		int redeemPoints = Integer.parseInt(redeemPointsStr);
		int availablePoints = Integer.parseInt(perkAvailableCurrency);

		// Finding the difference and send to activity
		if (redeemPoints > availablePoints) {
			int r = objOperation.sub(redeemPoints, availablePoints);
			value = String.valueOf(r);
			text1.setText("You need " + value + " points more to get this perk.");
			text2.setText("Earn points easily!");
			
		}
		if (availablePoints >= redeemPoints) {
			int r = objOperation.sub(availablePoints, redeemPoints);
			value = String.valueOf(r);
			Intent intent = new Intent(this,
					RedeemCalculateMoreActivity.class);
			intent.putExtra("redeemURL", redeemURLStr);
			intent.putExtra("redeemTitle", redeemTitleStr);
			intent.putExtra("redeemPoints", redeemPointsStr);
			intent.putExtra("redeemDesc", redeemDescStr);
			startActivity(intent);
			finish();			
		}

		// Offline, only a toast appears; the layout keeps its default texts and the button gets no
		// listener.
		earnMore.setOnClickListener(this);} else {
			Toast.makeText(getApplicationContext(),
					"No active data connection available", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Plain int subtraction; both callers pass the larger value first, so the result is never
	 * negative.
	 */
	public class clsOperation {
		public int sub(int nbr1, int nbr2) {
			return nbr1 - nbr2;
		}
	}

	@Override
	public void onClick(View v) {
		Intent tabintent = new Intent(
				MobileLauncherActivity.PERK_CREATE_NEW_TAB);
		tabintent.putExtra("open_url", UrlConstants.EARN_URL);
		sendBroadcast(tabintent);
		// Result code 1006 goes to whichever activity started this one for a result.
		setResult(1006);
		finish();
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
}
// END of Activity

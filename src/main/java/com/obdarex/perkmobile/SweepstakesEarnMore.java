/*
 * Tells the user how many more points a sweepstake entry needs, then sends them back with a signal
 * in UrlConstants. onCreate reads the shortfall from the required_points extra and the available
 * currency from Utils.sharedPreferences, initialising Utils first when needed. The earn-more
 * button, the home arrow and back each set _sTakesEarnMore and finish this screen; that flag makes
 * SweepstakesDetailActivity finish when it resumes. _sTakesEarnMoreBack is false only for the
 * button, which separates it from leaving by home or back.
 */
package com.obdarex.perkmobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

public class SweepstakesEarnMore extends InstrumentedActivity implements View.OnClickListener {
	TextView text1, text2;
	Button earnMore;
    String required_points="";
	public static String perkAvailableCurrency;


	@Override
	protected void onResume() {
		super.onResume();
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
		setContentView(R.layout.sweepstake_calculate_less_activity);
		
		if(Utils.sharedPreferences==null){
			Utils.setContext(getApplicationContext(),false);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Empty string when the preference has never been stored.
		perkAvailableCurrency = Utils.sharedPreferences.getString("perkAvailableCurrency", "");
		
		required_points = getIntent().getStringExtra("required_points");
		
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		earnMore = findViewById(R.id.earnMore_button);
		
		
		
		// A missing extra shows up as null in the message.
		text1.setText("You need "+required_points+ " points more to enter to this sweepstakes.");
		text2.setText("Earn points easily!");
		earnMore.setOnClickListener(this);		
	}
	@Override
	public void onClick(View v) {
		// Leaving through this button is the one path that sets _sTakesEarnMoreBack to false.
		if(v==earnMore){
			UrlConstants._sTakesEarnMore = true;
			UrlConstants._sTakesEarnMoreBack = false;
			finish();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			UrlConstants._sTakesEarnMore=true;
			UrlConstants._sTakesEarnMoreBack=true;
			finish(); 
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}
	/**
	 * Back is handled like the home arrow, setting both flags to true after the default back
	 * handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		UrlConstants._sTakesEarnMore=true;
		UrlConstants._sTakesEarnMoreBack=true;
		finish();
	}
	
	/*
	 * Used to check internet is available or not
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**************** Inner Class to perform subtraction ****************/
	public class clsOperation {
		public int sub(int a, int b) { // method to perform subtraction
			return a - b;
		}
	}

}

package com.obdarex.perkmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.utils.LoginSignupDialog;
import com.obdarex.perkmobile.utils.Utils;

/**
 * The first page of the walkthrough shown to new users: sign up or log in (LoginSignupDialog in its walkthrough mode),
 * or go on without them. It is left for the browser when the new account's balance is in, or on Skip.
 */
public class WalkThroughOneActivity extends InstrumentedActivity {

	// Utils.GetCurrency sends this after a sign-up or log-in made from the walkthrough
	BroadcastReceiver currencyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			openBrowser();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		setContentView(R.layout.walkthrough_one);
		registerReceiver(currencyReceiver, new IntentFilter("walkthrough_currency_update"));
		findViewById(R.id.walkthrough_signup_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoginSignupDialog(WalkThroughOneActivity.this).login_signup_prompt(true);
			}
		});
		findViewById(R.id.walkthrough_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser();
			}
		});
	}

	void openBrowser() {
		Utils.editor.putBoolean("walkthrough", true);
		Utils.editor.commit();
		startActivity(new Intent(this, MobileLauncherActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoginSignupDialog.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(currencyReceiver);
		super.onDestroy();
	}
}

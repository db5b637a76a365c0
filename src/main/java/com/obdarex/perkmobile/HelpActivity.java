/*
 * Builds the help settings screen from an XML preference resource and attaches click actions to
 * four of its entries. The guided-tour, help-center and email entries act only when a network is
 * connected or connecting. The tour entry writes two flags to the shared preferences and restarts
 * at the splash screen. The other two broadcast a request to open a page in a new tab and close
 * this screen. The video entry opens the player with a fade transition whatever the connectivity.
 */
package com.obdarex.perkmobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.obdarex.perkmobile.utils.Utils;

public class HelpActivity extends PreferenceActivity {
	Preference help_center, send_us_email, launch_tour, watch_video;
	SwitchPreference displayTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Utils holds static preferences; they are set up here when this screen is the first to
		// need them, because the tour handler below writes through Utils.editor.
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.help_preferences);

		help_center = findPreference("helpCenter");
		send_us_email = findPreference("sendEmail");
		launch_tour = findPreference("launchTour");
		displayTips = (SwitchPreference) findPreference("displayTips");
		watch_video = findPreference("watchPerkVideo");

		launch_tour
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (isNetworkAvailable()) {
						Intent i = new Intent(HelpActivity.this,
								SplashActivity.class);
						// setting walk through as false to control the initial
						// load
						Utils.editor.putBoolean("walkthrough", false);
						// commit() writes synchronously, so both flags are stored before the
						// splash screen starts.
						Utils.editor.putBoolean("launchguidedtour", true);
						Utils.editor.commit();
						startActivity(i);
						finish();
						}
						// Returning false leaves the click unconsumed, so the preference's default
						// handling still runs. When offline the click does nothing visible.
						return false;
					}
				});

		help_center
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (isNetworkAvailable()) {
						// Only a broadcast with this action is sent, and whatever receiver is
						// registered for it opens the tab; this screen then finishes.
						Intent tabintent = new Intent(
								MobileLauncherActivity.PERK_CREATE_NEW_TAB);
						tabintent.putExtra("open_url",
								"http://help.example/forums");
						getApplicationContext().sendBroadcast(tabintent);
						finish();
						}
						return false;
					}

				});

		send_us_email
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (isNetworkAvailable()) {
						Intent tabintent = new Intent(
								MobileLauncherActivity.PERK_CREATE_NEW_TAB);
						tabintent.putExtra("open_url",
								"http://help.example/anonymous_requests/new");
						getApplicationContext().sendBroadcast(tabintent);
						finish();
						}
						return false;
					}

				});

		watch_video
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent videoPlaybackActivity = new Intent(
								getApplicationContext(),
								VideoPlayerActivity.class);
						startActivity(videoPlaybackActivity);
						overridePendingTransition(R.anim.fadein,
								R.anim.fadeout);

						return false;
					}

				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, and every item is reported as handled, including ones this
		// switch ignores.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}

		return true;
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that is checked first; a
		// network that is still connecting already counts as available.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}


}

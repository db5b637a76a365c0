/*
 * Builds the settings screen from a preferences XML resource and connects each entry to a listener
 * that writes to the shared Utils.editor and commits at once. Actions that open a page, log out,
 * show the login screen or reset the browser are not carried out here. Each one sends a broadcast
 * with one of MobileLauncherActivity's action strings and then finishes this activity, so the
 * launcher does the work. onCreate calls makenotification before any listener can fire, which
 * prepares the ongoing notification and the NotificationManager. The persistent-notification
 * switch then posts or cancels that notification under id 4, the same id SplashActivity uses.
 */
package com.obdarex.perkmobile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.models.ContextHolder;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Sent as the "NotificationMessage" extra on the intent that tapping the ongoing notification
	 * delivers.
	 */
	String notificationMessage = "persistentNotification";
    NotificationManager nm;
    Notification pernotification;
	ListPreference search_engine;
	DBHandlerHistory dbhistory;
	SwitchPreference persistent_notification,keypad_searchbar;
	Preference privacy_policy,terms_and_conditions,app_version,
	clear_history,reset_browser,sendus_feedback,rate_browser, account_detail;
	TextView settings_email;
	Button settings_logout;
	boolean account_state_update = false;
	boolean ad_blocker_update = false;
	boolean save_password_update = false;
	public static String perkCurrency;
	public static String perkBalanceValue="";
	public static String notificationReadState;
	ContextHolder cHolder;
	/**
	 * Read in onCreate and read again on every account click, so the click always acts on the
	 * stored value rather than the one seen when the screen opened.
	 */
	public static String logintoken;
	private static WebService _webServices;
	public static String loginCheck;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Utils keeps static preference handles that stay null until Utils.setContext has run in
		// this process. Every getString and editor call below depends on this setup.
		if(Utils.sharedPreferences==null){
			Utils.setContext(getApplicationContext(),false);
		}
		// Activate the up navigation
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.perk_settings_preferences);
		
		// With readAgain set to false, XML defaults are written only if they were never applied
		// before, so values the user already chose are kept.
		PreferenceManager.setDefaultValues(this,
                R.xml.perk_settings_preferences, false);
		
		// Get a reference to the preferences
		persistent_notification = (SwitchPreference) findPreference("persistent_notification");
		keypad_searchbar = (SwitchPreference) findPreference("searchbar_keypad");
		account_detail = findPreference("accountName");
		privacy_policy = findPreference("privacyPolicy");
		terms_and_conditions = findPreference("perkTerms");
		app_version = findPreference("perkVersion");
		clear_history = findPreference("clearHistory");
		reset_browser = findPreference("resetBrowser");
		search_engine = (ListPreference) findPreference("searchEngine");
		sendus_feedback = findPreference("sendFeedback");
		rate_browser = findPreference("rateBrowser");
		_webServices = new WebService(this);

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The version summary is "v" followed by versionName, so a versionName of "2.1" shows as
		// "v2.1".
		String version = pInfo.versionName;
		
		app_version.setSummary("v"+version);

		// The stored "searchengine" string wins over the list's own value; the list value is only
		// the fallback. The summary shows that same raw value string.
		search_engine.setValue(Utils.sharedPreferences.getString("searchengine",search_engine.getValue()));
		search_engine.setSummary(Utils.sharedPreferences.getString("searchengine", search_engine.getValue()));
		
		logintoken = Utils.sharedPreferences.getString("prefAccess_token", "");
		// The reset dialog compares this against "usingEmail" and "usingFacebook".
		loginCheck=Utils.sharedPreferences.getString("loginCheck", "");
		perkCurrency=Utils.sharedPreferences.getString("perkBalance", "");
		notificationReadState=Utils.sharedPreferences.getString("notificationCount", "");
		// Must run before the listeners are attached, because the switch listener posts
		// pernotification through nm without building either.
		makenotification();
		if(perkCurrency.equals("")){
			// An empty stored balance shows the default login title. The token check further down
			// runs later, so its title takes precedence when a token exists.
			account_detail.setTitle(R.string.logindefault);
		}
		
        persistent_notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override 
            public boolean onPreferenceChange(Preference preference, 
                    Object newValue) {
            		
            		// Stored as the string "true" or "false" under the same key that
            		// SplashActivity.onStart reads, where a missing value counts as "true".
            		Utils.editor.putString("persistentNotification", newValue.toString());
            		Utils.editor.commit();
            		
            	if(newValue.toString().equals("true"))	{
        		// Id 4 matches SplashActivity, so this replaces any notification already shown
        		// rather than adding a second one.
        		nm.notify(4, pernotification);
            	}else {
            		nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            	    nm.cancel(4);
            	}
                // Returning true lets the switch take the new state.
                return true; 
                }
        });
		
		keypad_searchbar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override 
            public boolean onPreferenceChange(Preference preference, 
                    Object newValue) {
            		
            		// Stored as a real boolean, unlike the notification switch, which stores a
            		// string.
            		Utils.editor.putBoolean("searchbar_keypad", Boolean.valueOf(newValue.toString()));
            		Utils.editor.commit();
            		
                return true; 
                }
        });

		search_engine.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override 
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				Utils.editor.putString("searchengine", newValue.toString());
				Utils.editor.commit();
				// Keeps the summary in step with the choice without reopening the screen.
				search_engine.setSummary(newValue.toString());
				return true; 
			}
		});
		
		terms_and_conditions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Any active network counts here (see isNetworkAvailable). The page opens in a new
				// tab through the "open_url" extra, and finish returns the user to the launcher
				// that receives the broadcast.
				if(isNetworkAvailable()){
					Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
					tabintent.putExtra("open_url",UrlConstants.terms_and_conditions_url);
					getApplicationContext().sendBroadcast(tabintent);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
				// Returning false leaves the click unconsumed, so the preference's default click
				// handling can still run.
				return false;
			}
		});
		
		privacy_policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Same flow as the terms entry, using the privacy policy URL constant.
				if(isNetworkAvailable()){
				Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
				tabintent.putExtra("open_url",UrlConstants.privacy_policy_url);
				getApplicationContext().sendBroadcast(tabintent);
				finish();
				} else{
					Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		
		sendus_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Same new-tab broadcast flow as the terms entry, with a fixed support URL.
				if(isNetworkAvailable()){
					Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
					tabintent.putExtra("open_url","http://support.rewards-app.example/anonymous_requests/new");
					getApplicationContext().sendBroadcast(tabintent);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		
		rate_browser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// When there is no network, nothing happens and no toast is shown, unlike the
				// other link entries.
				if(isNetworkAvailable()){
				try { 
					// Tries the store app's market scheme first. When no activity handles it,
					// ActivityNotFoundException falls back to the store's web page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdarex.perkmobile")));
				} 
				catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obdarex.perkmobile")));
				}
				}

				return false;
				}			
		});
		
		reset_browser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// Created before the dialog is shown so the Reset callback can drop the tables.
				dbhistory = new DBHandlerHistory(ContextHolder.getContext());
				// The Holo Light wrapper gives the dialog a fixed theme whatever this activity's
				// theme is.
				ContextThemeWrapper ctw = new ContextThemeWrapper( SettingsActivity.this, android.R.style.Theme_Holo_Light );
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctw);
				myAlertDialog.setMessage(getResources().getString(R.string.resetbrowsermessage));
				myAlertDialog.setPositiveButton("Reset", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						if(loginCheck.equals("usingEmail"))	{
							Utils.editor.clear();
							Utils.editor.commit();
							// setChecked only updates the switch and does not call its change
							// listener, so the notification is not reposted here.
							persistent_notification.setChecked(true);
							dbhistory.deleteHistoryTable();
							dbhistory.deleteBookmarkTable();
						}
						if(loginCheck.equals("usingFacebook"))	{
							try
							{
								// Clears the Facebook SDK's current token and profile. Any
								// exception is only printed, so the reset goes on.
								AccessToken.setCurrentAccessToken(null);
								Profile.setCurrentProfile(null);
							}
							catch(Exception e){
							 e.printStackTrace();
							}
							
							Utils.editor.clear();
							Utils.editor.commit();
							persistent_notification.setChecked(true);
							dbhistory.deleteHistoryTable();
							dbhistory.deleteBookmarkTable();
						}
						    // This block runs whatever loginCheck holds: it clears all
						    // preferences, drops the history and bookmark tables, and broadcasts
						    // the reset so the launcher can rebuild its state before this screen
						    // closes.
						    Utils.editor.clear();
							Utils.editor.commit();
							dbhistory.deleteHistoryTable();
							dbhistory.deleteBookmarkTable();
							Intent intent = new Intent(MobileLauncherActivity.PERK_RESET_BROWSER);
							getApplicationContext().sendBroadcast(intent);
							finish();
					}
				});
				myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				myAlertDialog.show();
				return false;
			}
		});

		clear_history.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				ContextThemeWrapper ctw = new ContextThemeWrapper( SettingsActivity.this, android.R.style.Theme_Holo_Light );
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctw);
				myAlertDialog.setMessage(getResources().getString(R.string.clearhistorymessage));
				myAlertDialog.setPositiveButton("Clear", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// Unlike reset, this only touches history and the cache. Bookmarks and
						// preferences are kept.
						dbhistory = new DBHandlerHistory(ContextHolder.getContext());
						try
						{
							Context perklaunchercontext;
							perklaunchercontext = ContextHolder.getContext();
							int count =	dbhistory.getHistoryItemsCount();
							// The history table is dropped only when it has at least one row.
							if(count > 0){
								dbhistory.deleteHistoryTable();
							}

							// The cache is taken from ContextHolder's context. deleteDir also
							// removes the cache directory itself, not just its contents.
							File dir = perklaunchercontext.getCacheDir();
							if (dir != null && dir.isDirectory())
							{
								deleteDir(dir);
							}

						}
						catch(Exception e)
						{
						}

					}
				});
				myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				myAlertDialog.show();        	
				return false;
			}
		});
		
		// A non-empty token means a user is logged in, so the entry changes to the logout title
		// and shows the account email.
		if(logintoken.length()>0){
			account_detail.setTitle(R.string.loggedout);
			account_detail.setSummary(Utils.sharedPreferences.getString("prefEmailId", ""));
		}
		
		account_detail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				logintoken = Utils.sharedPreferences.getString("prefAccess_token", "");
				if(logintoken.length()>0){
	                 ContextThemeWrapper ctw = new ContextThemeWrapper( SettingsActivity.this, android.R.style.Theme_Holo_Light );
	    			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	    			builder.setTitle("Logout?");
	    		     // setCancelable(false) means Back cannot dismiss the dialog; only Yes or No
	    		     // closes it.
	    		     builder.setMessage("Are you sure you want to logout of Perk?").setCancelable(false)
	    					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int id) {
	    							// The title is reset at once, although finish closes the
	    							// screen right after the logout broadcast.
	    							account_detail.setTitle("Sign Up or Log In to Perk");
	    							Intent intent = new Intent(MobileLauncherActivity.PERK_USER_LOGOUT);
	    						     getApplicationContext().sendBroadcast(intent);
	    							finish();
	    						}
	    					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int id) {
	    							dialog.cancel();
	    						}
	    					});
	    		     AlertDialog alert = builder.create();
	    		     alert.show();
	                 
	            	}else{
	            		// With no token, the click asks the launcher to show its login and signup
	            		// screen instead.
	            		Intent intent = new Intent(MobileLauncherActivity.PERK_USER_SHOW_LOGIN_SIGNUP);
					     getApplicationContext().sendBroadcast(intent);
						finish();
	            	}
					// Returns true, marking the click as handled, unlike the other entries.
					return true;
				}
			});
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, including ones that don't match the home id, so no menu
		// item falls through to default handling.
		return true;
	}

	/**
	 * Deletes depth-first: a directory holding a.txt and sub/b.txt loses a.txt, sub/b.txt and sub
	 * before dir itself. It stops and returns false at the first child that can't be deleted,
	 * leaving the rest in place. A plain file skips the loop and is deleted directly.
	 */
	public boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Reports true for any active network, even one not yet connected. SplashActivity's
	    // version also requires isConnectedOrConnecting.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	@Override
    public void onStart() {	
      super.onStart();
		  
     
    }
	
    @Override
    public void onStop() {
    	super.onStop();

    }
    public void makenotification()
    { 
    	// Only builds the notification; it is posted when the switch is turned on.
    	pernotification = new Notification(R.drawable.ic_stat_notify, "Search the web and win!", System.currentTimeMillis());

         RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.persistent_notification);
         pernotification.contentView = contentView;

         Intent notificationIntent = new Intent(getApplicationContext(), MobileLauncherActivity.class);
         notificationIntent.putExtra("NotificationMessage", notificationMessage);
         notificationIntent.setAction(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);
         // CLEAR_TOP with SINGLE_TOP reuses a running MobileLauncherActivity and delivers the
         // keypad-tab action to it instead of stacking a new instance.
         notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
         // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT stops the user from swiping the
         // notification away or clearing it with "clear all".
         pernotification.flags |= Notification.FLAG_NO_CLEAR;
         pernotification.flags |= Notification.FLAG_ONGOING_EVENT;
         // Request code 2 with FLAG_UPDATE_CURRENT matches SplashActivity. Both screens resolve to
         // one PendingIntent whose extras are refreshed by the latest call.
         PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         pernotification.contentIntent = contentIntent;
    	
    	
    }
}// End Settings Activity

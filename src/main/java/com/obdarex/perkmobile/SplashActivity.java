/*
 * Launch screen that initialises Utils if needed, then calls PerkSecurity.detectVM; when it returns
 * true, the screen only shows a blocking dialog that closes the app. Otherwise it
 * waits two seconds on the main thread. After the wait it routes to WalkThroughOneActivity or,
 * online with the stored "walkthrough" flag set, to MobileLauncherActivity. Every onStart posts the ongoing
 * notification unless the user switched it off in settings. comScore foreground and exit calls
 * bracket onResume and onPause.
 */
package com.obdarex.perkmobile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdarex.perkmobile.utils.Utils;
import com.jalsafen.perksecurity.PerkSecurity;

public class SplashActivity extends InstrumentedActivity {

	Context context;
	NotificationManager nm;
	String notificationMessage = "persistentNotification";
	/**
	 * True only between onStart and onStop.
	 */
	public boolean active=false;
	public static String FB_userID;
	public static String FB_firstName;
	public static String FB_emailID;
	public static String FB_accessToken;
	public static String FBsignUpcheck = "";
	public static String shareButtonClickCheck="";
	public static String currencyButtonClickCheck="";
	String regid;
	GoogleCloudMessaging gcm;
	public static String FBlogIncheck="";
	public static String loginUserId = "";
	public static String loginAccessToken = "";
	public static String perkBalanceValue;
	public static String perkCurrency="";
	public static String perkAvailableValue;
	public static String perkAvailableCurrency;
	public static String perkPendingValue;
	public static String perkPendingCurrency;
	String deviceType="";
	public static String notificationCountValue="";
	public static String refreshToken;
	public static String uuid;
	int sizeInInches=0;
	Handler handler = new Handler();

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
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash_activity);
		if(Utils.sharedPreferences==null){
			Utils.setContext(getApplicationContext(),false);
		}
		if(PerkSecurity.detectVM(getApplicationContext()))
		{
			// When detectVM returns true, none of the setup in the else branch runs. The screen
			// stays until the dialog's OK button finishes it.
			closeapp();
		}
		else
		{
			if (getIntent().getBooleanExtra("EXIT", false)) {
		        finish();
		        return;
		    }
			
			// Finish when launched from the launcher while this task already has other activities.
			if (!isTaskRoot()) {
			    Intent intent = getIntent();
			    String action = intent.getAction();
			    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
			        finish();
			        return;
			    }
			}
			
			context = getApplicationContext();
			nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// The Handler is created on the main thread, so the runnable runs there 2000 ms later,
			// after the splash layout has been shown, unless the splash is destroyed first.
			handler.postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer.
				 */
				@Override
				public void run() 
				{
					if(isNetworkAvailable())
					{	Boolean walkthrough = Utils.sharedPreferences.getBoolean("walkthrough", false);
						// When online, the walkthrough opens until it has been marked done, then
						// the browser.
						if(walkthrough==false){
							
							Intent mainIntent = new Intent(SplashActivity.this, WalkThroughOneActivity.class);
							startActivity(mainIntent);
							finish();
							overridePendingTransition(R.anim.fadein, R.anim.fadeout);
							
							//Splash activity is calling walkthrough
							
						}else{
							startActivity(new Intent(SplashActivity.this, MobileLauncherActivity.class));
							finish();
						}
						
						
					}else{
						Toast.makeText(getApplicationContext(), "No Internet Connection!",Toast.LENGTH_SHORT).show();
						// Offline, the flag is set to true before the walkthrough opens, so later
						// online launches skip the first branch.
						Utils.editor.putBoolean("walkthrough", true);
						Utils.editor.commit();
						Intent mainIntent = new Intent(SplashActivity.this, WalkThroughOneActivity.class);
						// RESET_TASK_IF_NEEDED lets the walkthrough reset an existing task when
						// the app is brought to the front.
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(mainIntent);
						finish();
						//Splash activity is calling walkthrough
						overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
					}

				}
			}, 2000);
		}
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network counts only if it is connected or connecting; merely having an active
		// NetworkInfo is not enough.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	private void closeapp()
	{
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
			// Not cancelable, so Back cannot get past the message; only OK closes it, and that
			// finishes this activity.
			alertDialogBuilder
					.setMessage("Perk Apps is designed only to operate on a mobile and tablet device")
					.setCancelable(false)
					.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
				                       SplashActivity.this.finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	@Override
	public void onStart() 
	{	
		super.onStart();
		active =true;

		// A missing value reads as "true", so the notification shows until the user turns it off
		// in settings.
		if(Utils.sharedPreferences.getString("persistentNotification", "true").equals("true")){
				Notification pernotification = new Notification(R.drawable.ic_stat_notify, "Search the web and win!",System.currentTimeMillis());

				RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.persistent_notification);
				pernotification.contentView = contentView;

				Intent notificationIntent = new Intent(getApplicationContext(),MobileLauncherActivity.class);
				notificationIntent.putExtra("NotificationMessage",notificationMessage);
				notificationIntent.setAction(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				pernotification.flags |= Notification.FLAG_NO_CLEAR;
				pernotification.flags |= Notification.FLAG_ONGOING_EVENT;
				PendingIntent contentIntent = PendingIntent.getActivity(this,2, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				pernotification.contentIntent = contentIntent;
				// Posted on every start with id 4. notify with the same id replaces the existing
				// notification, so repeated starts never stack copies.
				nm.notify(4, pernotification);
		}

		

	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows a sweepstakes screen with two tabs, "FEATURED" and "ALL", and a swipeable pager; the
 * TabHost and ViewPager each move the other through their listeners. An action-bar currency badge
 * opens a notification dialog. Background AsyncTasks fetch the user's balance, fetch
 * notifications, mark them read and clear them. Their results go into the shared preferences held
 * by Utils and into whichever dialog views currently exist. The tasks depend on webServices, the
 * login fields and uuid, which onCreate sets only when a network was available at creation.
 */
package com.obdarex.perkmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.obdarex.perkmobile.adapters.CustomNotificationAdapter;
import com.obdarex.perkmobile.adapters.PagerAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.fragments.SweepstakesAllFragment;
import com.obdarex.perkmobile.fragments.SweepstakesFeaturedFragment;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SweepstakesActivity extends InstrumentedFragmentActivity implements
OnTabChangeListener, OnPageChangeListener {
	/**
	 * Keyed by tab tag ("Tab1", "Tab2"); filled in initialiseTabHost.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private PagerAdapter mPagerAdapter;
	private WebService webServices;
	private ViewPager mViewPager;
	private TabHost mTabHost;
	/**
	 * Built anew on a currency tap whenever none exists or the last one is not showing. It stays
	 * null until the first tap, and refreshCurrencyCheck touches its views only when it is
	 * non-null.
	 */
	public Dialog logged_in_notifications;
	/**
	 * Sliding panel inside the dialog that holds the notification list; push_down makes it visible
	 * and push_out hides it.
	 */
	public LinearLayout lnr_logged_in_notification;
	/**
	 * Cached notifications reused each time the dialog opens. It is created empty in onCreate,
	 * refilled by getNotification with copies whose state is blanked, and emptied by
	 * clearNotification.
	 */
	public ArrayList<HashMap<String, String>> notifyList;
	/**
	 * Frame animations on the dialog's two refresh buttons; started on tap and stopped when
	 * refreshCurrencyCheck finishes or when no network is found.
	 */
	AnimationDrawable refreshAnimation,tokenrefreshAnimation;
	/**
	 * Read from preferences in onCreate and sent with the clear, read-state and fetch notification
	 * requests.
	 */
	String loginUserId = "", loginAccessToken = "", refreshToken;
	String notificationCountValue = "0", deviceType = "", uuid = "";
	/**
	 * Balance strings copied from preferences each time the dialog is built, then shown in its
	 * text views.
	 */
	String perkAvailableCurrency,perkPendingCurrency,perkBalanceValue,perkAvailableValue,perkPendingValue,perkAvailableTokens;
	Context appContext;
	CustomNotificationAdapter notification_custom_adapter;
    TextView logged_in_notificationText,currency;
	Animation push_down,push_out;
	ListView notification_list;
	/**
	 * The dialog's progress bar; it is looked up again whenever the dialog is built or Clear is
	 * tapped, and each notification task hides it when it finishes.
	 */
	private ProgressBar pb;
	
	/**
	 * Reports leaving the foreground to the analytics library; paired with onEnterForeground in
	 * onResume.
	 */
	@Override
	 protected void onPause(){
		 super.onPause();
		comScore.onExitForeground();
	 }

	@SuppressLint({ "ServiceCast", "UseValueOf" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstake_activity_layout);

		// Utils keeps the preferences in a static field, so it is initialised here from the
		// application context if nothing has set it yet. Every later preference read depends on
		// this.
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}


		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// Sent as device_type with the clear and fetch notification requests.
		deviceType    = "perk_aphone_browser";
		appContext    = getApplicationContext();
		
		// Offline, none of the block below runs: no tabs, pager, login values, webServices or
		// animations are set up, and only a toast appears.
		if (isNetworkAvailable()) {
			initialiseTabHost(savedInstanceState);
			initialiseViewPager();
			// Reselects the tab stored under "tab" by onSaveInstanceState.
			if (savedInstanceState != null) {
				mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			}

			loginUserId   = Utils.sharedPreferences.getString("prefUserId","");
			loginAccessToken = Utils.sharedPreferences.getString("prefAccess_token","");
			notificationCountValue = Utils.sharedPreferences.getString("notificationCount", "0");
			uuid = getUuid();
			webServices = new WebService(this);

			// Tab titles exist only after initialiseTabHost has added the tabs, so this
			// recolouring must come after it.
			for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
				final TextView tv = mTabHost.getTabWidget()
						.getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(Color.parseColor("#ffffff"));
			}

			// push_down makes the panel visible at its start so it can be seen sliding in.
			// push_out hides it only at its end, so it stays on screen while sliding out.
			push_down = AnimationUtils.loadAnimation(this, R.anim.push_down);
			push_out   = AnimationUtils.loadAnimation(this, R.anim.push_out);

			push_down.setAnimationListener(
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						lnr_logged_in_notification.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				}
			);
	
			push_out.setAnimationListener(
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						lnr_logged_in_notification.setVisibility(View.GONE);
					}
				}
			);

	    ImageView divider = new ImageView(this);
       	divider.setImageResource(R.drawable.tabhost_divider);
        // Starts empty, so the first dialog opening shows nothing until getNotification returns.
        notifyList  = new ArrayList<HashMap<String, String>>();
        notifyList.clear();
           
	// Draws tabhost_divider between the tab indicators.
	mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	mTabHost.getTabWidget().setStripEnabled(true);
	mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabhost_divider);
			
		} else {
			Toast.makeText(appContext, "No active data connection available", Toast.LENGTH_LONG).show();
		}

	}

	
	/**
	 * Returns the device id stored under "uuid" and also assigns it to the uuid field. On the
	 * first call it tries ANDROID_ID. If that is null, equals the fixed value checked below, or is
	 * shorter than 15 characters, it uses a random 64-bit number in hex instead. That number has
	 * up to 16 digits, fewer when it has leading zeros, because BigInteger drops them. The result
	 * is committed so later launches reuse it.
	 */
	private String getUuid() {
		uuid = Utils.sharedPreferences.getString("uuid", "");
	        if(uuid.length() == 0)
	        {
	            uuid = Secure.getString(appContext.getContentResolver(), Secure.ANDROID_ID);
	            // Each of these three cases is treated the same as having no usable id.
	            if(uuid == null || uuid.equals("9774d56d682e549c") || uuid.length()<15)
	            {
	                SecureRandom random = new SecureRandom();
	                uuid = new BigInteger(64, random).toString(16);
	            }
	            Utils.editor.putString("uuid", uuid);
	            Utils.editor.commit();
	        }
	        return uuid;
	    }

	/**
	 * Starts a balance refresh on every resume while online. After super.onResume, the activity
	 * closes itself if any of four static UrlConstants flags is set. The refresh is started before
	 * that check, so it is still launched when the activity then finishes.
	 */
	@Override
	protected void onResume() {
		comScore.onEnterForeground();
		
		if(isNetworkAvailable()){
			new refreshCurrencyCheck().execute();
		}
		
		super.onResume();
		if(UrlConstants._sTakesEarnMore || UrlConstants._sTakesFinish || UrlConstants._sTakesTerms || UrlConstants._sTakesForgot){
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated menu creation from adding duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Binds the currency badge inside the action view of item_text. This runs each time the menu
	 * is prepared, so the badge text and click listener are reset each time. "10000" is the shown
	 * default when no token count is stored.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.item_text);
		currency = item.getActionView().findViewById(R.id.currency);
		currencySet(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
		currency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A balance refresh starts on every tap, even when the dialog is already open. The
				// dialog itself is built only when none exists or the previous one has been
				// dismissed.
				if (isNetworkAvailable()){
					new refreshCurrencyCheck().execute();
				}	
				if (logged_in_notifications == null || !(logged_in_notifications.isShowing())) {

					currencySet(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
					perkAvailableCurrency = Utils.sharedPreferences.getString("perkAvailableCurrency", "");
					perkPendingCurrency	  = Utils.sharedPreferences.getString("perkPendingCurrency", "");
					perkAvailableTokens	  = Utils.sharedPreferences.getString("perkavailabletokens", "10000");
					
					// A fresh dialog is built each time. The fields pb, notification_list,
					// lnr_logged_in_notification and logged_in_notificationText are pointed at its
					// views, and the async tasks write into those fields.
					logged_in_notifications = new Dialog(SweepstakesActivity.this);
					logged_in_notifications.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    logged_in_notifications.setContentView(R.layout.logged_in_notifications);
					logged_in_notifications.setCanceledOnTouchOutside(true);
					pb = logged_in_notifications.findViewById(R.id.progress);
					pb .setVisibility(View.VISIBLE);
					notification_list = logged_in_notifications.findViewById(R.id.list);
					ImageButton closeButton = logged_in_notifications.findViewById(R.id.btn_close_logged_in_notification);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logged_in_notifications.dismiss();
						}
					});
                    ImageButton refreshBtn = logged_in_notifications.findViewById(R.id.refreshButton);
					refreshBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Swaps the icon for the rotating drawable.
							// refreshCurrencyCheck.onPostExecute resets it to icon_refresh_01 and
							// stops the animation.
							ImageButton refresh = logged_in_notifications.findViewById(R.id.refreshButton);
							refresh.setBackgroundResource(R.drawable.rotation_anim);
							refreshAnimation = (AnimationDrawable) refresh.getBackground();
							refreshAnimation.start();
							if (isNetworkAvailable()) {
							    new refreshCurrencyCheck().execute();
							}
							else{
								 Toast toast = Toast.makeText(appContext,"You don't have active data connection.",Toast.LENGTH_LONG);
								 toast.setGravity(Gravity.CENTER, 0, 0);
								 toast.show();
							    	// With no network, no task will stop the spinner, so it is
							    	// stopped here and the progress bar is hidden.
							    	pb.setVisibility(View.GONE);
							    	refreshAnimation.stop();
							}
						}
					});
			        ((ImageButton) logged_in_notifications.findViewById(R.id.refreshButton)).setBackgroundResource(R.drawable.icon_refresh_01);
			        
			      //Token Refresh
		        
			        ImageButton tokenrefresh = logged_in_notifications.findViewById(R.id.tokenrefreshButton);
			        // The token button reacts in onTouch rather than onClick and returns false, so
			        // the touch is not consumed. This code runs for every MotionEvent delivered,
			        // not only for a completed tap.
			        tokenrefresh.setOnTouchListener(new OnTouchListener() {
				        @SuppressLint("ClickableViewAccessibility") @Override
				        public boolean onTouch(View v, MotionEvent event) {
					          ImageButton refresh = logged_in_notifications.findViewById(R.id.tokenrefreshButton);
					          refresh.setBackgroundResource(R.drawable.rotation_anim);
					          tokenrefreshAnimation = (AnimationDrawable) refresh.getBackground();
					          tokenrefreshAnimation.start();
					          if (isNetworkAvailable()) {
					              new refreshCurrencyCheck().execute();
					          }
					          else{
					            Toast toast = Toast.makeText(appContext,"You don't have active data connection.",Toast.LENGTH_SHORT);
						        toast.setGravity(Gravity.CENTER, 0, 0);
						        toast.show();
						        tokenrefreshAnimation.stop();
					        }
					         return false;
				           }
			             });
			        
			        
					TextView availablePointsText = logged_in_notifications.findViewById(R.id.availablePointsTxt);
					TextView pendingPointsText 	 = logged_in_notifications.findViewById(R.id.pendingPointsText);
					availablePointsText.setText(perkAvailableCurrency);
					pendingPointsText.setText(perkPendingCurrency);

	
					TextView availabletokens = logged_in_notifications.findViewById(R.id.availableTokensTxt);
					availabletokens.setText(perkAvailableTokens);
					
					// Must be assigned before getOldNotifications and getNotification read its
					// visibility.
					lnr_logged_in_notification = logged_in_notifications.findViewById(R.id.lnr_logged_in_notification);
					
					logged_in_notificationText = logged_in_notifications.findViewById(R.id.notificationText);
					
					Button clearNotification = logged_in_notifications. findViewById(R.id.clearNotifications);
					clearNotification.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Re-fetched from the current dialog before the clear request;
							// clearNotification hides it when done.
							pb = logged_in_notifications.findViewById(R.id.progress);
							pb .setVisibility(View.VISIBLE);
							new clearNotification().execute();
						}
					});
					
					Button viewAllNotification = logged_in_notifications. findViewById(R.id.viedAllNotifications);
					viewAllNotification.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Broadcasts a request to MobileLauncherActivity to open the
							// all-notifications URL in a new tab, then closes both the dialog and
							// this activity.
							Intent tabintent = new Intent( MobileLauncherActivity.PERK_CREATE_NEW_TAB);
							tabintent.putExtra("open_url", UrlConstants.viewAll_notification_url);
							sendBroadcast(tabintent);
							logged_in_notifications.dismiss();
							finish();
						}
					});
                    
					// Shows the cached list at once; the network fetch started next replaces it
					// when it returns.
					getOldNotifications();
					
					if (isNetworkAvailable()) {
						new getNotification().execute();
					}else{
						Toast toast = Toast.makeText(appContext,"You don't have active data connection.",Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 toast.show();
					    pb.setVisibility(View.GONE);
					}
					
					// Shown last, after every view and listener is wired.
					logged_in_notifications.show();
                   
					}
			};	
				   
		});
		return super.onPrepareOptionsMenu(menu);

	}

	
	/**
	 * Sorts notifyList newest first and shows it in the dialog; it does nothing when the list is
	 * empty. The comparator flips the case-insensitive string order, so for dates "b" and "a" it
	 * returns -1 and "b" comes first. This matches time order only when the date strings sort as
	 * text. Each entry needs a "date" value.
	 */
	private void getOldNotifications(){
	       
		if (notifyList != null && notifyList.size() > 0 ){
			Collections.sort(notifyList, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> map1,
						Map<String, String> map2) {
					int comparison = (map1.get("date").compareToIgnoreCase(map2
							.get("date")));
					return comparison == 0 ? 0 : comparison > 0 ? -1 : 1;
				}
			});

			// Slides the panel in only when it is hidden, so an already visible panel is not
			// animated again.
			if (lnr_logged_in_notification.getVisibility() ==  View.GONE) {
				lnr_logged_in_notification.startAnimation(push_down);
			}	
				
			logged_in_notificationText.setText("NOTIFICATIONS");
			logged_in_notificationText.setVisibility(View.VISIBLE);
			// A new adapter over the same list object, so the sorted order is what gets displayed.
			notification_custom_adapter = new CustomNotificationAdapter(appContext, notifyList);
			notification_list.setAdapter(notification_custom_adapter);
			notification_custom_adapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * Formats the token count for the badge. Values above 9999 are shown in whole thousands with a
	 * "K": "12345" gives 12345 / 1000 = 12, shown as "12K". "9999" is shown unchanged. An empty
	 * string leaves actual_points at 0, so the empty text is shown as is. It requires currency to
	 * have been bound in onPrepareOptionsMenu.
	 */
	private void currencySet(String _value){
		
		int actual_points = 0;
		if (_value.length() > 0 )
			actual_points = Integer.parseInt(_value);

			if (actual_points > 9999) {
				int final_points = actual_points / 1000;
				currency.setText(final_points +"K");
			} else {
				currency.setText(_value);
			}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar Up button closes this screen instead of navigating to a parent.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Finishes explicitly before the default back handling runs.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Each tab's content is an empty zero-size View. The visible pages come from the ViewPager, so
	 * the TabHost acts only as a tab strip. It is an inner class, which is why AddTab creates it
	 * through activity.new.
	 */
	class TabFactory implements TabContentFactory {
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	// Holds information about tab like Tag,ClassName,Arguments passed when
	// tabChanged..
	private class TabInfo {
		private String tag;
		private Class<?> clss; // this two variables doesn't be used.
		private Bundle args;
		@SuppressWarnings("unused")
		private Fragment fragment;

		/**
		 * Of these values, only tag is read back, as the key in mapTabInfo.
		 */
		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	// To save the state of selected tab like orientation..
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mTabHost != null) { // offline, onCreate sets up no tabs
			outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																	// selected
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fragment order must match tab order: index 0 holds the featured fragment for Tab1 and index
	 * 1 the all fragment for Tab2. onTabChanged and onPageSelected map tabs and pages purely by
	 * position.
	 */
	private void initialiseViewPager() {
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this,SweepstakesFeaturedFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, SweepstakesAllFragment.class.getName()));
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(),	fragments);
		// This listener is what moves the tab strip when the user swipes.
		mViewPager = super.findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter); // this will call getItem from
												// the PagerAdapter
												// class.
		mViewPager.setOnPageChangeListener(this);
	}

	// Tab Change Listener
	private void initialiseTabHost(Bundle args) {

		// setup() has to run before addTab on a TabHost found by id outside a TabActivity.
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabInfo tabInfo = null;
		SweepstakesActivity.AddTab(
				this,
				this.mTabHost,
				this.mTabHost.newTabSpec("Tab1").setIndicator("FEATURED"),
				(tabInfo = new TabInfo("Tab1",
						SweepstakesFeaturedFragment.class, args)));
		// The map key is the same tag given to the tab spec.
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		// Tab2
		SweepstakesActivity.AddTab(
				this,
				this.mTabHost,
				this.mTabHost.newTabSpec("Tab2").setIndicator("ALL"),
				(tabInfo = new TabInfo("Tab2", SweepstakesAllFragment.class,
						args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// Set Tab Change Event Listener
		mTabHost.setOnTabChangedListener(this);

	}

	/**
	 * Attaches an empty-view content factory to the spec, then adds the spec to the host. The
	 * tabInfo argument is not read.
	 */
	private static void AddTab(SweepstakesActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);

	}

	/**
	 * Moves the pager to the selected tab's index. A pager change calls setCurrentTab in
	 * onPageSelected, which calls this method again. Each widget ignores a request for the index
	 * it already shows, so the two listeners stop after one round.
	 */
	@Override
	public void onTabChanged(String tag) {
		// set tab
		// set view pager
		int pos = this.mTabHost.getCurrentTab();
		this.mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// set tab and tabHost
		this.mTabHost.setCurrentTab(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A connection that is still being set up also counts as available. No network at all gives a
	 * null NetworkInfo and false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

    /**
     * Fetches the user profile from GET_USER_URL + access token + ".json". Any exception during
     * the call leaves the result null.
     */
    private class refreshCurrencyCheck extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String apiResponse = null;
            try {
                StringBuffer geturl = new StringBuffer();
                geturl.append(UrlConstants.GET_USER_URL).append(Utils.sharedPreferences.getString("prefAccess_token", "")).append(".json");
                apiResponse = webServices.getAPIResponseWithGet(geturl.toString(), "", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
    }
        
     protected void onPostExecute(String result) {
            // A failed refresh stops the spinning refresh icons too.
            if(refreshAnimation!=null)
                refreshAnimation.stop();
            if(tokenrefreshAnimation!=null)
                tokenrefreshAnimation.stop();
            // A null result, from a failed call, ends here once the animations have been stopped.
            if (result != null) {
               try {
                   JSONObject jObject = new JSONObject(result);
                   String status = jObject.getString("status");

                   // On a "fail" status, only messages containing "Authorization failure" are
                   // shown; other failures are silent.
                   if (status.equalsIgnoreCase("fail")) {
                       String message = jObject.getString("message");
                       if (message.contains("Authorization failure")) {

                           Toast.makeText(SweepstakesActivity.this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                 
                       }
                   } else {
                       // The "data" value is read as text and parsed again. This works whether the
                       // server sends an object or a string holding JSON.
                       String response = jObject.getString("data");

                       JSONObject jData = new JSONObject(response);
                       JSONObject jUser = new JSONObject(jData.getString("user"));
        				// The total balance is available plus pending, as integers; for example
        				// "120" and "30" are stored as "150".
        				int i = Integer.parseInt(jUser.getString("available_perks"));
        				int j = Integer.parseInt(jUser.getString("pending_perks"));
        				
        				int r = i + j;
        				Utils.editor.putString("perkBalance",String.valueOf(r));
        				Utils.editor.putString("perkAvailableCurrency",jUser.getString("available_perks"));
        				Utils.editor.putString("perkPendingCurrency",jUser.getString("pending_perks"));
        				Utils.editor.putString("perkavailabletokens",jUser.getString("available_tokens"));
        				Utils.editor.putString("referralCode", jUser.getString("referral_id"));
        				Utils.editor.putString("prefFirstName", jUser.getString("first_name"));
        				Utils.editor.putString("prefLastName", jUser.getString("last_name"));
        				Utils.editor.commit();

        				// "u21" is stored as the inverse of the server's 21_and_over flag.
        				if (jUser.getBoolean("21_and_over")) {
        					Utils.editor.putBoolean("u21", false);
        					Utils.editor.commit();
        				} else {
        					Utils.editor.putBoolean("u21", true);
        					Utils.editor.commit();
        				}

        				// The system service named "perk" exists only on devices that register it.
        				// There, the refreshed profile is broadcast as PERK_PROFILE_UPDATED with
        				// values just committed above.
        				Object perk_svc = getApplicationContext().getSystemService("perk"); 
        			      if(perk_svc != null)
        			      {

        			          Intent pointintent = new Intent("android.perk.PERK_PROFILE_UPDATED");
        			          pointintent.putExtra("email",Utils.sharedPreferences.getString("prefEmailId", ""));
        			          pointintent.putExtra("access_token", Utils.sharedPreferences.getString("prefAccess_token",""));
        			          pointintent.putExtra("refresh_token",Utils.sharedPreferences.getString("prefRefreshAccess_token",""));
        			          pointintent.putExtra("apoints",Utils.sharedPreferences.getString("perkAvailableCurrency", ""));
        			          pointintent.putExtra("ppoints",Utils.sharedPreferences.getString("perkPendingCurrency", ""));
        			          pointintent.putExtra("notificationcount",Utils.sharedPreferences.getString("notificationCount", ""));
        			          pointintent.putExtra("uid",Utils.sharedPreferences.getString("prefUserId", ""));
        			          pointintent.putExtra("expires_in",Long.toString(Utils.sharedPreferences.getLong("prefExpires_in", 0)));
        			          pointintent.putExtra("sysmills",Long.toString(Utils.sharedPreferences.getLong("prefSystemMills", 0)));
        			          pointintent.putExtra("availabletokens",Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
        			          getApplicationContext().sendBroadcast(pointintent);
        			      } 
        			      
        				Utils.setCurrencyPerkOS(); 

        				// The dialog may already be dismissed, but its views still exist, so they
        				// are updated whenever one has been built.
        				if (logged_in_notifications != null) {

        				    TextView availablePointsText = logged_in_notifications .findViewById(R.id.availablePointsTxt);
        					TextView pendingPointsText = logged_in_notifications.findViewById(R.id.pendingPointsText);
        					TextView availableTokensText = logged_in_notifications.findViewById(R.id.availableTokensTxt);

        					availableTokensText.setText(Utils.sharedPreferences.getString("perkavailabletokens","10000"));
        					availablePointsText.setText(jUser.getString("available_perks"));
        					pendingPointsText.setText(jUser.getString("pending_perks"));
        					ImageButton refreshButton = logged_in_notifications.findViewById(R.id.refreshButton);
        					refreshButton.setBackgroundResource(R.drawable.icon_refresh_01);

        					((ImageButton) logged_in_notifications.findViewById(R.id.tokenrefreshButton)).setBackgroundResource(R.drawable.icon_refresh_01);
        					if(refreshAnimation!=null)
        						 refreshAnimation.stop();
        					if(tokenrefreshAnimation!=null)
        						tokenrefreshAnimation.stop();

        					// Re-shows the cached notifications after the balance views change.
        					getOldNotifications();
        				}

        				// The key was committed a few lines above, so the "0" default is not
        				// reached here.
        				currencySet(Utils.sharedPreferences.getString("perkavailabletokens", "0"));
        				
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
   
	    // Clear Notifications
	    private class clearNotification extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String apiResponse = null;
				try {
					apiResponse = webServices.getAPIResponse(UrlConstants.clear_notification_url,"id="
							+ loginUserId + "&token=" + loginAccessToken
							+ "&device_id=" + uuid + "&device_type="	+ deviceType,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				// The network is checked after the response arrives. A null result makes the
				// JSONObject constructor throw, which is caught below and shown as a failure
				// toast.
				if (isNetworkAvailable()) {
					try {
						JSONObject rootObj = new JSONObject(result);
						String checkClear = rootObj.getString("cleared_notifications");

						// The flag is compared as text; getString turns a JSON boolean true into
						// "true".
						if(checkClear.equals("true")){
							Toast.makeText(appContext,"Cleared all notifications",Toast.LENGTH_SHORT).show();
							// The cache is emptied as well, so reopening the dialog shows no old
							// notifications.
							notifyList.clear();
							notification_custom_adapter = new CustomNotificationAdapter(appContext, notifyList);
							notification_list.setAdapter(notification_custom_adapter);
							if (lnr_logged_in_notification.getVisibility() ==  View.VISIBLE) {
								lnr_logged_in_notification.startAnimation(push_out);
							}
							logged_in_notificationText.setText("NO NEW NOTIFICATIONS");
							
						}else{
							Toast.makeText(appContext,"Something went wrong, cannot clear notification. Please try again later!",Toast.LENGTH_LONG).show();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(appContext,"Something went wrong, cannot clear notification. Please try again later!",Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(appContext,"You don't have active data connection.",Toast.LENGTH_LONG).show();
				}
				// Runs on every path, so the progress bar never stays visible after a clear.
				pb.setVisibility(View.GONE);
			}
		}
	    
	    
		/**
		 * Tells the server that the user's notifications have been read. It runs after each fetch
		 * that parses successfully.
		 */
		private class notificationToReadState extends	AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String apiResponse = null;
				try {
					apiResponse = webServices.getAPIResponse(UrlConstants.set_notification_toReadState,"id="	+ loginUserId + "&token=" + loginAccessToken,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				if (isNetworkAvailable()) {
					if (result != null) {
						try {
							JSONObject rootObj = new JSONObject(result);
							String checkState = rootObj.getString("notificationSet");

							if(checkState.equals("true")){
								System.out.println("Inside true");
								// On success the stored count becomes an empty string, not "0".
								Utils.editor.putString("notificationCount", "");
								Utils.editor.commit();							
							} else{
								Toast.makeText(appContext,"Unable to read notifications!",Toast.LENGTH_LONG).show();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(appContext,	"You don't have active data connection.",Toast.LENGTH_LONG).show();
					
				}
			}
		}
	    
	    
	    /**
	     * Requests notifications from a path built from the user id, token, device id and device
	     * type, with a Device-Info header. A 401 status triggers Utils.ForceLogout, but the body
	     * is still read and returned.
	     */
	    private class getNotification extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String responseBody = null;
			try {

				HttpClient httpClient = new DefaultHttpClient();

				String url = UrlConstants.get_notification_url + loginUserId+ "/token/" + loginAccessToken + "/device_id/"
						     + uuid + "/device_type/" + deviceType;
				HttpUriRequest request = new HttpGet(url);
				request.setHeader("Device-Info", MobileLauncherActivity.apiUA);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == 401) {
					Utils.ForceLogout();
				}

				HttpEntity entity = response.getEntity();
				responseBody = EntityUtils.toString(entity);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseBody;
		}



		@Override
		protected void onPostExecute(String result) {
			// A null body skips everything below, including hiding the progress bar.
			if (result != null) {
	    if (isNetworkAvailable()) {
		try {

			ArrayList<HashMap<String, String>> tempNotifyList = new ArrayList<HashMap<String, String>>();
			tempNotifyList.clear();
		 
			ArrayList<HashMap<String, String>> _tempNotifyList = new ArrayList<HashMap<String, String>>();
			_tempNotifyList.clear();
			
			JSONObject rootObj = new JSONObject(result);
			// Notifications arrive as an object keyed by id. Values that are not objects get null
			// from optJSONObject and are skipped.
			JSONObject jNotifications = rootObj.getJSONObject("notifications");

			Iterator<String> keys = jNotifications.keys();
			while (keys.hasNext()) {
				String key = keys.next();

				JSONObject jNotification = jNotifications.optJSONObject(key);

				if (jNotification != null) {

					// Two copies are built. map keeps the server's state and is displayed now.
					// _map has its state blanked and becomes the cache shown on later openings.
					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<String, String> _map = new HashMap<String, String>();

					String text  = jNotification.getString("text");
					String amount= jNotification.getString("amount");
					String state = jNotification.getString("state");
					String date  = jNotification.getString("date");

					map.put("text", text);
					map.put("amount", amount);
					map.put("state", state);
					map.put("date", date);

					_map.put("text", text);
					_map.put("amount", amount);
					_map.put("state", "");
					_map.put("date", date);

					tempNotifyList.add(map);
					_tempNotifyList.add(_map);
				}

			}


			// Only a non-empty response replaces the cache. notifyList is refilled in place with
			// the state-less copies.
			if (tempNotifyList.size() > 0) {

				if (notifyList != null) {
					notifyList.clear();
					notifyList.addAll(_tempNotifyList);
				} else {
					notifyList = new ArrayList<HashMap<String, String>>();
					notifyList.clear();
					notifyList.addAll(_tempNotifyList);
				}

				if (lnr_logged_in_notification.getVisibility() ==  View.GONE) {
					lnr_logged_in_notification.startAnimation(push_down);
				}	
				
				logged_in_notificationText.setText("NOTIFICATIONS");
				logged_in_notificationText.setVisibility(View.VISIBLE);

				// The displayed list is sorted newest first here. notifyList is sorted later by
				// getOldNotifications, just before it is shown.
				Collections.sort(tempNotifyList, new Comparator<Map<String, String>>() {
					public int compare(Map<String, String> map1, Map<String, String> map2) {
						int comparison = (map1.get("date").compareToIgnoreCase(map2.get("date")));
						return comparison == 0 ? 0 : comparison > 0 ? -1 : 1;
					}
				});
				notification_custom_adapter = new CustomNotificationAdapter(appContext, tempNotifyList);
				notification_list.setAdapter(notification_custom_adapter);
			    notification_custom_adapter.notifyDataSetChanged();

			} else {   
				
					// With an empty response, the cache is kept. The panel slides out only if the
					// cache is empty too.
					logged_in_notificationText.setText("NO NEW NOTIFICATIONS");
					
				    if (notifyList.size() == 0){
					if (lnr_logged_in_notification.getVisibility() ==  View.VISIBLE) {
						lnr_logged_in_notification.startAnimation(push_out);
					}				
				}
			}

			// Reached only after parsing succeeds, so the read-state request is sent even when no
			// notifications came back.
			pb.setVisibility(View.GONE);
			//Set all showing new notifications as read;
			new notificationToReadState().execute();
			
			 }  catch (Exception e) {

					// Any parse or view error shows an alert using a Holo Light theme wrapper
					// instead of a toast.
					ContextThemeWrapper wrapper = new ContextThemeWrapper(SweepstakesActivity.this,	android.R.style.Theme_Holo_Light);
					
					final AlertDialog alertDialog = new AlertDialog.Builder(wrapper).create();
					alertDialog.setTitle("Error!");
					alertDialog.setMessage("Server is not responding. Please try again after sometime!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}

				// Hides the progress bar after both the success path and the error path.
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				
					
	} else {
		// Offline when the response arrived: the fetched body is discarded.
		Toast.makeText(appContext, "You don't have active data connection.",Toast.LENGTH_LONG).show();

		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
	}
			}
		}
	   }
	
		/**
		 * Only defers to the superclass; no state is set up here.
		 */
		@SuppressLint("UseValueOf") @Override
		public void onStart() 
		{
			super.onStart();
		}
		
		@SuppressLint("UseValueOf") @Override
		public void onStop() 
		{
			super.onStop();
		}


}

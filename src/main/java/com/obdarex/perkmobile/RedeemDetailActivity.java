/*
 * Shows one reward at a time from Utils.getRewardList(), split into gift cards and other rewards,
 * and lets the user step through the chosen group by horizontal fling or by tapping the previous
 * and next labels. Navigation works through the static index and type fields: each path changes
 * index and then calls _dataSettings, which reads the matching list and repaints the screen.
 * onCreate must fill both lists and create gestureDetector before any touch arrives. Tapping the
 * redeem button either opens a shortfall screen or broadcasts a redeem URL, depending on the
 * stored balance.
 */
package com.obdarex.perkmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.RedeemPerksModel;
import com.obdarex.perkmobile.utils.ImageLoader;
import com.obdarex.perkmobile.utils.LoginSignupDialog;
import com.obdarex.perkmobile.utils.Utils;

import java.util.ArrayList;

public class RedeemDetailActivity extends InstrumentedActivity implements
		View.OnClickListener, View.OnTouchListener {

	final Context context = this;

	/**
	 * Of these shared statics, only uuid is assigned in this class, from shared preferences in
	 * onCreate.
	 */
	public static String loginUserId, loginAccessToken,
			refreshToken, perkPendingValue, perkBalanceValue,
			perkAvailableValue, perkPendingCurrency,
			perkAvailableCurrency, FB_emailID,
			FB_userID, FB_firstName, uuid,
			storeAlertLogo, storeAlertPoints;
	public static String FB_accessToken = "", notificationCountValue = "",
			perkCurrency = "", timestamp = "";

	public String signupEmailText, signupPasswordText, passwordText, emailText;
	EditText edtEmail, edtPassword, signupEmail, signupPassword;

	TextView tv_close_rewardsDetails, tv_next_rewardsDetails,
			tv_prev_rewardsDetails, tv_rewardsDetails_locked;
	LinearLayout lnr_rewardsDetails_locked;
	ImageView iv_redeemDetailsLocked, iv_pointsIcon_rewards,
			iv_redeemButtonTransLayer;

	/**
	 * Assigned by the OnSwipeTouchListener constructor; dispatchTouchEvent and both onTouch
	 * overrides read it, so it has to exist before the first touch.
	 */
	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	setContentView(R.layout.redeem_detail_activity);
	
		// Utils.sharedPreferences is read right after this and again in onClick, so it is set up
		// here when it is still null.
		if(Utils.sharedPreferences==null)
			Utils.setContext(getApplicationContext(),false);
		
		// Kept so that login_signup_prompt can show the login dialog when the user is not signed
		// in.
		loginsignup = new LoginSignupDialog(this);

		uuid = Utils.sharedPreferences.getString("uuid", "");

		redeemImageView = findViewById(R.id.redeemImage);
		iv_redeemDetailsLocked = findViewById(R.id.iv_redeemDetailsLocked);
		iv_redeemButtonTransLayer = findViewById(R.id.iv_redeemButtonTransLayer);
		lnr_rewardsDetails_locked = findViewById(R.id.lnr_rewardsDetails_locked);
		tv_rewardsDetails_locked = findViewById(R.id.tv_rewardsDetails_locked);
		iv_pointsIcon_rewards = findViewById(R.id.iv_pointsIcon_rewards);

		main = findViewById(R.id.layout_main);
		// Building this listener runs the OnSwipeTouchListener constructor, and that constructor
		// is what creates gestureDetector.
		main.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeTop() {
				Toast.makeText(RedeemDetailActivity.this, "top",
						Toast.LENGTH_SHORT).show();
			}

			public void onSwipeRight() {
				Toast.makeText(RedeemDetailActivity.this, "right",
						Toast.LENGTH_SHORT).show();
			}

			public void onSwipeLeft() {
				Toast.makeText(RedeemDetailActivity.this, "left",
						Toast.LENGTH_SHORT).show();
			}

			public void onSwipeBottom() {
				Toast.makeText(RedeemDetailActivity.this, "bottom",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		});

		redeemTitle = findViewById(R.id.redeemTitle);
		redeemPoints = findViewById(R.id.redeemPoints);
		redeemText = findViewById(R.id.redeemText);

		redeemButton = findViewById(R.id.redeemButton);

		tv_close_rewardsDetails = findViewById(R.id.tv_close_rewardsDetails);
		tv_next_rewardsDetails = findViewById(R.id.tv_next_rewardsDetails);
		tv_prev_rewardsDetails = findViewById(R.id.tv_prev_rewardsDetails);

		tv_prev_rewardsDetails.setOnTouchListener(this);
		tv_next_rewardsDetails.setOnTouchListener(this);
		tv_close_rewardsDetails.setOnTouchListener(this);

		Intent redeemPerkIntent = getIntent();

	
		
		// "GIFT" selects the gift card list, and any other value selects the other list. A missing
		// INDEX extra starts at the first item.
		type = redeemPerkIntent.getStringExtra("TYPE");
		index = redeemPerkIntent.getIntExtra("INDEX", 0);

		// The lists are static and outlive this activity instance, so they are cleared here to
		// keep entries from an earlier launch from being added twice.
		redeemGiftPerks.clear();
		redeemOtherPerks.clear();
		
		// Items keep their order within each sublist, so INDEX is a position inside the chosen
		// sublist. Example: giftcard A, paypal B, giftcard C gives gift [A, C] and other [B], and
		// GIFT with INDEX 1 shows C.
		for (int i = 0; i < Utils.getRewardList().size(); i++) {
			
			if (Utils.getRewardList().get(i).getRewardType().equals("giftcard")) {
				redeemGiftPerks.add(Utils.getRewardList().get(i));
			} else {
				redeemOtherPerks.add(Utils.getRewardList().get(i));
			}

		}

		_dataSettings();

	}

	/**
	 * The views handle each event first, then every event is also fed to the gesture detector, so
	 * a fling anywhere on the screen is seen. The value returned comes from the detector, not from
	 * super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		return gestureDetector.onTouchEvent(e);
	}

	public class OnSwipeTouchListener implements View.OnTouchListener {

		public OnSwipeTouchListener(Context ctx) {
			gestureDetector = new GestureDetector(ctx, new MyGesture());
		}

		public class MyGesture extends GestureDetector.SimpleOnGestureListener {

			/**
			 * Both thresholds are raw pixel values, the first for distance and the second for
			 * pixels per second.
			 */
			private static final int SWIPE_DISTANCE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			/**
			 * Returning true on down is what makes GestureDetector keep tracking the gesture and
			 * later report onFling.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// distanceX is positive when the finger moves left. Example: start x 400 and end x
				// 250 give 150, which passes the threshold of 100 and shows the next item.
				float distanceX = e1.getX() - e2.getX();
				float distanceY = e2.getY() - e1.getY();
				// A fling counts only when it is mostly horizontal and passes both thresholds.
				// Vertical or short flings return false and change nothing.
				if (Math.abs(distanceX) > Math.abs(distanceY)
						&& Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (distanceX < 0) {
						if (index != 0) {
							--index;
							_dataSettings();
						}

					} else {

						// The upper bound comes from the list that matches type, so the last item
						// cannot be passed.
						if (type.equals("GIFT")) {
							if (index != redeemGiftPerks.size() - 1) {
								++index;
								_dataSettings();
							}

						} else {
							if (index != redeemOtherPerks.size() - 1) {
								++index;
								_dataSettings();
							}

						}

					}

					return true;
				}
				return false;
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Static, so the lists, position and current reward are shared by every instance of this
	 * activity within the process.
	 */
	private static ArrayList<RedeemPerksModel> redeemGiftPerks = new ArrayList<RedeemPerksModel>();
	private static ArrayList<RedeemPerksModel> redeemOtherPerks = new ArrayList<RedeemPerksModel>();

	private static int index = 0;
	private static String type = "";
	private static String redeemID = "";
	private static String redeemType = "";
	private static String redeemLocked = "";
	private static String redeemUnlockedMessage = "";

	/**
	 * Copies the reward at index in the list chosen by type into the display fields and the static
	 * id, type and lock fields, then updates the widgets. If get throws, for example on an empty
	 * list, the exception is only printed and the values from the previous call stay on screen.
	 */
	void _dataSettings() {

		if (type.equals("GIFT")) {
			
			try {
				// With a single item, index 0 is both the first and last position, so both arrows
				// are hidden.
				if(index==redeemGiftPerks.size()-1){
					tv_next_rewardsDetails.setVisibility(View.GONE);
				}else{
					tv_next_rewardsDetails.setVisibility(View.VISIBLE);
				}
				
				if(index==0){
					tv_prev_rewardsDetails.setVisibility(View.GONE);
				}else{
					tv_prev_rewardsDetails.setVisibility(View.VISIBLE);
				}
				
				redeemURLStr = redeemGiftPerks.get(index).getRewardImage();
				redeemTitleStr = redeemGiftPerks.get(index).getRewardTitle();
				redeemPointsStr = redeemGiftPerks.get(index).getRewardPrice();
				redeemDescStr = redeemGiftPerks.get(index).getRewardDesc();
				redeemID = redeemGiftPerks.get(index).getRewardId();
				redeemType = redeemGiftPerks.get(index).getRewardType();
				redeemLocked = redeemGiftPerks.get(index).getRewardUnlocked();
				redeemUnlockedMessage = redeemGiftPerks.get(index).getRewardUnlockedMessage();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				
				if(index==redeemOtherPerks.size()-1){
					tv_next_rewardsDetails.setVisibility(View.GONE);
				}else{
					tv_next_rewardsDetails.setVisibility(View.VISIBLE);
				}
				
				if(index==0){
					tv_prev_rewardsDetails.setVisibility(View.GONE);
				}else{
					tv_prev_rewardsDetails.setVisibility(View.VISIBLE);
				}
				
				redeemURLStr = redeemOtherPerks.get(index).getRewardImage();
				redeemTitleStr = redeemOtherPerks.get(index).getRewardTitle();
				redeemPointsStr = redeemOtherPerks.get(index).getRewardPrice();
				redeemDescStr = redeemOtherPerks.get(index).getRewardDesc();
				redeemID = redeemOtherPerks.get(index).getRewardId();
				redeemType = redeemOtherPerks.get(index).getRewardType();
				redeemLocked = redeemOtherPerks.get(index).getRewardUnlocked();
				redeemUnlockedMessage = redeemOtherPerks.get(index).getRewardUnlockedMessage();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		redeemTitle.setText(redeemTitleStr);
		redeemPoints.setText(redeemPointsStr);
		redeemText.setText(redeemDescStr);

		// A new ImageLoader is created on every call, including each navigation step.
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(redeemURLStr, redeemImageView);

		// A value of "0" from getRewardUnlocked marks the reward as locked. The screen then shows
		// the overlay and the message, greys the points and the star, and makes the button
		// unclickable. Any other value unlocks the reward.
		if (redeemLocked.equals("0")) {
			iv_redeemDetailsLocked.setVisibility(View.VISIBLE);
			lnr_rewardsDetails_locked.setVisibility(View.VISIBLE);
			iv_redeemButtonTransLayer.setVisibility(View.VISIBLE);
			tv_rewardsDetails_locked.setText(redeemUnlockedMessage);
			redeemPoints.setTextColor(Color.parseColor("#c0c0c0"));
			iv_pointsIcon_rewards.setBackgroundResource(R.drawable.perk_star_disabled);
			// This clickability flag is what stops onClick for a locked reward. A listener
			// attached while an earlier unlocked item was shown is not removed.
			redeemButton.setClickable(false);
		} else {
			iv_redeemDetailsLocked.setVisibility(View.GONE);
			lnr_rewardsDetails_locked.setVisibility(View.GONE);
			iv_redeemButtonTransLayer.setVisibility(View.GONE);
			redeemPoints.setTextColor(getResources().getColor(R.color.black));
			iv_pointsIcon_rewards.setBackgroundResource(R.drawable.perk_star);
			redeemButton.setClickable(true);
			// setOnClickListener also makes the button clickable again.
			redeemButton.setOnClickListener(this);
		}

	}

	ImageView redeemImageView, redeemLockedImageView;
	ImageView perkStarIcon;
	TextView redeemTitle, redeemPoints, redeemText;
	Button redeemButton;

	TextView redeemDetailsLockedText;
	LinearLayout redeemDetailsLocked;

	String redeemGiftCardLockedMessage, redeemTitleStr, redeemPointsStr,
			redeemURLStr, redeemDescStr;
	SharedPreferences mUserCredentialspref, perkCurrencySP;
	String login_dialog_check;
	Dialog login_signup_dialog, pointsMenu_loggedOut;

	LoginSignupDialog loginsignup;

	ProgressDialog pdia;
	LinearLayout main;

	/**
	 * Acts on every event delivered to the close, next and previous labels and returns false, so
	 * the event is not consumed. The next and previous steps do no bounds check of their own; they
	 * depend on _dataSettings hiding the label at each end.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v == tv_close_rewardsDetails) {
			finish();
		} else if (v == tv_next_rewardsDetails) {

			++index;
			_dataSettings();
		} else if (v == tv_prev_rewardsDetails) {

			--index;
			_dataSettings();
		}

		return false;

	}

	/**
	 * Successful results go to the login dialog's callbackManager. Result 1006 is passed on to
	 * this screen's caller and closes the screen, the same code that is set after a redeem
	 * broadcast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			LoginSignupDialog.callbackManager.onActivityResult(requestCode,
					resultCode, data);
		}

		if (resultCode == 1006) {
			setResult(1006);
			finish();
		}

	}

	String deviceType = "";

	int sizeInInches = 0;

	public String FBsignUpcheck = "";
	private boolean pendingPublishReauthorization = false;

	@Override
	public void onClick(View v) {

		if (v == redeemButton) {

			// Signed in means both the stored user id and the access token are non-empty.
			// Otherwise the login or signup prompt is shown.
			if (!Utils.sharedPreferences.getString("prefUserId", "").equals("")
					&& !Utils.sharedPreferences.getString("prefAccess_token", "").equals(
							"")) {
				if (isNetworkAvailable()) {
					
					
					// Compares the price with the stored available balance. Example: price 500 and
					// balance 300 open the shortfall screen, while balance 600 sends the redeem
					// broadcast. The two conditions are complements, so exactly one branch runs. A
					// balance that cannot be read becomes 0, so any positive price goes to the
					// shortfall screen.
					int i = Integer.parseInt(redeemPointsStr);
					
					int j = 0;
					
					try{
					 j = Integer.parseInt(Utils.sharedPreferences.getString("perkAvailableCurrency", "0")); 
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Error while getting your points, please try again later", Toast.LENGTH_SHORT).show();
						j = 0;
					}
					
					if (i > j) {
						Intent intent = new Intent(this,
								RedeemCalculateLessActivity.class);
						intent.putExtra("redeemURL", redeemURLStr);
						intent.putExtra("redeemTitle", redeemTitleStr);
						intent.putExtra("redeemPoints", redeemPointsStr);
						intent.putExtra("redeemDesc", redeemDescStr);
						
						Log.d("Hello", "redeempoiny "+redeemPointsStr);
						
						// Request code 1006 makes a 1006 result from that screen close this one
						// through onActivityResult.
						startActivityForResult(intent, 1006);
					}

					if (j >= i) {

						// Asks the launcher activity to open a tab at REDEEM_URL/type/id, then
						// closes this screen with result 1006.
						Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
						tabintent.putExtra("open_url", UrlConstants.REDEEM_URL + "/" + redeemType + "/" + redeemID);
						sendBroadcast(tabintent);
						setResult(1006);
						finish();

					}

				} else {
					
					Toast.makeText(getApplicationContext(),
							"No Internet Connection!", Toast.LENGTH_SHORT)
							.show();
					
					
				}

			} else {

				login_signup_prompt();
			}

		}

	}

	private void login_signup_prompt() {

		loginsignup.login_signup_prompt(false);
	}

	// Method to check device has internet connection or not
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	// Method to get google account on device
	public String getDefaultEmail() {
		AccountManager am = AccountManager.get(getApplicationContext());
		Account[] accounts = am.getAccounts();
		for (Account ac : accounts) {
			if (ac.type.equals("com.google")) {
				Log.v("email", ac.name);
				return ac.name;
			}
		}
		return null;
	}

	public class clsOperation {
		/**
		 * Plain int addition, so an overflow wraps around as Java int arithmetic does.
		 */
		public int add(int val1, int val2) {
			return val1 + val2;
		}
	}

	/**
	 * Runs only when the system service named "perk" exists, which standard Android reports as
	 * null. It then broadcasts the stored email, tokens, point balances, notification count, user
	 * id and expiry times. Missing strings are sent as "" and missing longs as "0".
	 */
	public void updatepointsonhomescreenforperos() {
		Object perk_svc = getApplicationContext().getSystemService("perk");
		if (perk_svc != null) {
			Intent pointintent = new Intent("android.perk.PERK_PROFILE_UPDATED");

			pointintent.putExtra("email",
					Utils.sharedPreferences.getString("prefEmailId", ""));
			pointintent.putExtra("access_token",
					Utils.sharedPreferences.getString("prefAccess_token", ""));
			pointintent.putExtra("refresh_token",
					Utils.sharedPreferences.getString("prefRefreshAccess_token",
							""));
			pointintent.putExtra("apoints",
					Utils.sharedPreferences.getString("perkAvailableCurrency", ""));
			pointintent.putExtra("ppoints",
					Utils.sharedPreferences.getString("perkPendingCurrency", ""));
			pointintent.putExtra("notificationcount",
					Utils.sharedPreferences.getString("notificationCount", ""));
			pointintent.putExtra("uid",
					Utils.sharedPreferences.getString("prefUserId", ""));
			pointintent.putExtra(
					"expires_in",
					Long.toString(Utils.sharedPreferences.getLong("prefExpires_in", 0)));
			pointintent
					.putExtra("sysmills", Long.toString(Utils.sharedPreferences.getLong(
							"prefSystemMills", 0)));

			getApplicationContext().sendBroadcast(pointintent);
		}
	}

}

/*
 * Shows one sweepstake at a time from a list copied out of SweepstakesFeaturedFragment. The user
 * can step to neighbouring items with the next and previous controls or a horizontal fling, and
 * can pick how many entries to buy. onCreate copies both lists and reads the list type and start
 * position from the launching intent. _dataSettings then fills the views from the item at the
 * static index, and onResume, onTouch and the fling handler rerun it after each index change.
 * Pressing the button passes the current item's title, id, price, currency and chosen entry count
 * on to SweepstakesContinue.
 */
package com.obdarex.perkmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.fragments.SweepstakesFeaturedFragment;
import com.obdarex.perkmobile.models.SweepstakesModel;
import com.obdarex.perkmobile.utils.ImageLoader;
import com.obdarex.perkmobile.utils.Utils;

import java.util.ArrayList;

public class SweepstakesDetailActivity extends InstrumentedActivity implements View.OnClickListener, View.OnTouchListener {
	Button btn_sd_enter;
	EditText edtEmail,edtPassword,signupEmail,signupPassword;
	public String emailText,passwordText,signupPasswordText,signupEmailText;
	Dialog pointsMenu_loggedOut,login_signup_dialog;
	ImageView iv_sd,sweepsImageView,currency_type_image;
	TextView tv_sd_title, tv_sd_desc,tv_sd_points,sweepsTitle,sweepsPoints,sweepsDesc,tv_close_sweepsDetails,tv_prev_sweepsDetails,tv_next_sweepsDetails;
	Button sweepsButton ;
	Spinner spinner;
	RelativeLayout main;
	GestureDetector gestureDetector;
	String[] entryLabels = null;
    /**
     * Entry counts offered, in the same order as the spinner labels, so a spinner position indexes
     * this array directly when the choice is sent on.
     */
    String[] entryCounts = {"1","5","10","25","50"};
    ArrayAdapter<String> adapter_entries = null;
	/**
	 * Position of the shown item in the list chosen by type. Because it is static, every instance
	 * of this activity shares it and it lasts until the process ends; onCreate overwrites it from
	 * the INDEX extra.
	 */
	private static int index = 0 ;
    /**
     * Fields of the shown item, refreshed by each _dataSettings run. onClick reads these rather
     * than the list, so they stay in step with index only through _dataSettings.
     */
    private static String sweepsURLStr = "";
    private static String sweepsTitleStr = "";
    private static String sweepsPointsStr = "";
    private static String sweepsDescStr = "";
    private static String sweepsID = "";
    private static String currency_type = "";
    public static String notificationCountValue="",loginUserId,loginAccessToken;
    public static String perkCurrency = "",timestamp="",type="",perkBalanceValue,perkPendingCurrency,perkPendingValue,uuid,perkAvailableCurrency,perkAvailableValue,refreshToken;
	/**
	 * Static working copies of the fragment's featured and full lists, which index points into.
	 */
	static ArrayList<SweepstakesModel> sweepsFeatured = new ArrayList<SweepstakesModel>();
	static ArrayList<SweepstakesModel> sweepsAll = new ArrayList<SweepstakesModel>();
    public static String storeAlertLogo,storeAlertPoints;
	SharedPreferences mUserCredentialspref,perkCurrencySP;
	String _image = "" ,_title="", _desc="", _price="", _id="",login_dialog_check;
	public static String FB_emailID,FB_firstName,FB_userID,FB_accessToken="";
    final Context context = this;
    String deviceType="";


    int sizeInInches =0;
	public String FBsignUpcheck="";
	ProgressDialog pdia;
	private boolean pendingPublishReauthorization = false;
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	/**
	 * Binds the views and listeners, copies the lists, reads TYPE and INDEX from the intent and
	 * fills the screen through _dataSettings. It then sets the spinner labels again with
	 * price-times-count suffixes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstakes_detail);
		if (Utils.sharedPreferences == null)
			Utils.setContext(getApplicationContext(), false);

		deviceType="perk_android_browser";


		// Clearing first keeps a repeated onCreate from appending the fragment's items a second
		// time.
		sweepsFeatured.clear();
		sweepsAll.clear();

		sweepsFeatured.addAll(SweepstakesFeaturedFragment.getFeaturesweeps());
		sweepsAll.addAll(SweepstakesFeaturedFragment.getAllsweeps());

		sweepsImageView = findViewById(R.id.sweepsImage);
		
		currency_type_image=findViewById(R.id.currency_type_img);
		
		sweepsTitle = findViewById(R.id.sweepsTitle) ;
		sweepsPoints = findViewById(R.id.sweepsPoints) ;
		sweepsDesc = findViewById(R.id.sweepsDesc) ;
		sweepsButton = findViewById(R.id.sweepsButton);
		main = findViewById(R.id.main_layout);
		tv_close_sweepsDetails = findViewById(R.id.tv_close_sweepsDetails);
		tv_next_sweepsDetails = findViewById(R.id.tv_next_sweepsDetails);
		tv_prev_sweepsDetails = findViewById(R.id.tv_prev_sweepsDetails);
		spinner = findViewById(R.id.spinner_sd);

		sweepsImageView.setVisibility(View.VISIBLE);

		sweepsButton.setOnClickListener(this);

		tv_prev_sweepsDetails.setOnTouchListener(this);
		tv_next_sweepsDetails.setOnTouchListener(this);
		tv_close_sweepsDetails.setOnTouchListener(this);

		// Constructing this listener creates gestureDetector, which dispatchTouchEvent and the
		// onTouch overrides call, so it has to exist before the first touch is dispatched.
		main.setOnTouchListener(new OnSwipeTouchListener(SweepstakesDetailActivity.this) {
			public void onSwipeTop() {
				Toast.makeText(SweepstakesDetailActivity.this, "top", Toast.LENGTH_SHORT).show();
			}
			public void onSwipeRight() {
				Toast.makeText(SweepstakesDetailActivity.this, "right", Toast.LENGTH_SHORT).show();
			}
			public void onSwipeLeft() {
				Toast.makeText(SweepstakesDetailActivity.this, "left", Toast.LENGTH_SHORT).show();
			}
			public void onSwipeBottom() {
				Toast.makeText(SweepstakesDetailActivity.this, "bottom", Toast.LENGTH_SHORT).show();
			}
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		Intent sweepsIntent = getIntent();
		// Callers must supply TYPE, because _dataSettings calls type.equals and a missing extra
		// throws. The value FEATURED selects the featured list and anything else selects the full
		// list.
		type = sweepsIntent.getStringExtra( "TYPE" );

		// INDEX defaults to 0, the first item, when it is absent.
		index = sweepsIntent.getIntExtra("INDEX", 0);
		// get data values
		_dataSettings();

		// Appends the total for each entry count to the labels built by _dataSettings. With a
		// per-entry price of 20, the label at position 3 gains 500 Tokens (20 × 25). A price that
		// is not an integer makes parseInt throw here.
		for (int i = 0; i < entryLabels.length; i++) {
			int num;
			if(type.equals("FEATURED")) {
				num = Integer.parseInt(sweepsFeatured.get(index).getSweepsPrice()) * Integer.parseInt(entryCounts[i]);
			}else {
				num = Integer.parseInt(sweepsAll.get(index).getSweepsPrice()) * Integer.parseInt(entryCounts[i]);
			}
			entryLabels[i] += "  -  " + Integer.toString(num)+" Tokens";
		}

		// This local adapter shadows the field of the same name, so only the spinner keeps a
		// reference to it.
		ArrayAdapter<String> adapter_entries = new ArrayAdapter<String>(SweepstakesDetailActivity.this,R.layout.myspinner, entryLabels);
		adapter_entries.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(adapter_entries);
	}

	/**
	 * Lets the normal view dispatch run first, then also feeds every event to gestureDetector, so
	 * a fling anywhere on screen is seen even when a child view consumes it. The detector's result
	 * becomes the return value.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		return gestureDetector.onTouchEvent(e);
	}

	/**
	 * The home arrow closes the screen and returns false; other items go to the default handling.
	 */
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

	/*
	 * Used to check internet is available or not
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, NetworkInfo is null, which counts as offline; a network that is
		// still connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the enter button is handled. The entry count sent is the string in entryCounts at the
	 * spinner position (for example, position 2 sends 10), along with the static fields of the
	 * item last loaded by _dataSettings. After launching, the navigation controls are hidden; when
	 * offline nothing is sent and a toast is shown.
	 */
	@Override
	public void onClick(View v) {
		if(v==sweepsButton){
            if(isNetworkAvailable()){
				Intent intent = new Intent(this,SweepstakesContinue.class);
				intent.putExtra("title",sweepsTitleStr);
				intent.putExtra("sweepstake_id",sweepsID);
				intent.putExtra("entries",entryCounts[spinner.getSelectedItemPosition()]);
				intent.putExtra("sweepsPrice",sweepsPointsStr);
				intent.putExtra("currency_type",currency_type);
				startActivity(intent);
				tv_close_sweepsDetails.setVisibility(View.INVISIBLE);
				tv_next_sweepsDetails.setVisibility(View.INVISIBLE);
				tv_prev_sweepsDetails.setVisibility(View.INVISIBLE);
            }else {
                Toast.makeText(getApplicationContext(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
            }
		}
	}

	/**
	 * Loads the item at index from the list chosen by type into the static fields and the views.
	 * Next is hidden on the last item and previous on the first, which keeps the onTouch steps
	 * inside the list. An exception in the lookup, such as an index out of range, is printed, and
	 * the static fields keep the previous item's values.
	 */
	void _dataSettings(){		
		tv_close_sweepsDetails.setVisibility(View.VISIBLE);
		// Resetting to the first option means a newly shown item starts at one entry.
		spinner.setSelection(0);

		if(type.equals("FEATURED")) {


			try {
				if (index == sweepsFeatured.size()-1){
					tv_next_sweepsDetails.setVisibility(View.GONE);
				} else{
					tv_next_sweepsDetails.setVisibility(View.VISIBLE);
				}
				if(index == 0){
					tv_prev_sweepsDetails.setVisibility(View.GONE);
				}else {
					tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
				}
				sweepsURLStr = sweepsFeatured.get(index).getSweepsImage();
				sweepsTitleStr = sweepsFeatured.get(index).getSweepsTitle();
				sweepsPointsStr = sweepsFeatured.get(index).getSweepsPrice();
				sweepsDescStr = sweepsFeatured.get(index).getSweepsDesc();
				sweepsID = sweepsFeatured.get(index).getSweepsId();
				currency_type = sweepsFeatured.get(index).getSweepsCurrencyType();

			} catch (Exception e1) {
				e1.printStackTrace();
			}		
			
		}

		else {

			try {
				if (index == sweepsAll.size()-1){
					tv_next_sweepsDetails.setVisibility(View.GONE);
				}else {
					tv_next_sweepsDetails.setVisibility(View.VISIBLE);
				}
				if (index == 0){
					tv_prev_sweepsDetails.setVisibility(View.GONE);
				}else {
					tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
				}

				sweepsURLStr = sweepsAll.get(index).getSweepsImage();
				sweepsTitleStr = sweepsAll.get(index).getSweepsTitle();
				sweepsPointsStr = sweepsAll.get(index).getSweepsPrice();
				sweepsDescStr = sweepsAll.get(index).getSweepsDesc();
				sweepsID = sweepsAll.get(index).getSweepsId();
				currency_type = sweepsAll.get(index).getSweepsCurrencyType();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		}

		entryLabels = null;
		
		// Any currency other than points (compared ignoring case) gets the token icon and labels.
		// Each label multiplies the per-entry price by its count: a price of 20 gives 1 Entry -
		// 20, 5 Entries - 100, and so on up to 50 Entries - 1000. A price that is not an integer
		// makes parseInt throw.
		if(currency_type.equalsIgnoreCase("points")){
			 currency_type_image.setBackgroundResource(R.drawable.perk_star);
			 entryLabels = new String[]{"1 Entry - "+sweepsPointsStr+" Points","5 Entries - "+Integer.parseInt(sweepsPointsStr)*5+" Points","10 Entries - "+Integer.parseInt(sweepsPointsStr)*10+" Points","25 Entries - "+Integer.parseInt(sweepsPointsStr)*25+" Points","50 Entries - "+Integer.parseInt(sweepsPointsStr)*50+" Points"};
		}else{
			 currency_type_image.setBackgroundResource(R.drawable.token);
			 entryLabels = new String[]{"1 Entry - "+sweepsPointsStr+" Tokens","5 Entries - "+Integer.parseInt(sweepsPointsStr)*5+" Tokens","10 Entries - "+Integer.parseInt(sweepsPointsStr)*10+" Tokens","25 Entries - "+Integer.parseInt(sweepsPointsStr)*25+" Tokens","50 Entries - "+Integer.parseInt(sweepsPointsStr)*50+" Tokens"};
		}
		
		 sweepsTitle.setText(sweepsTitleStr);
		 sweepsPoints.setText(sweepsPointsStr+" per entry");
		 
		 // Html.fromHtml turns the description's markup into styled text, and toString drops the
		 // styling, leaving plain text.
		 sweepsDesc.setText(Html.fromHtml(sweepsDescStr).toString());
		 adapter_entries = null;
		 // The old adapter is detached before the new one is attached, so the spinner is rebuilt
		 // from this item's entryLabels.
		 spinner.setAdapter(null); 		
		 adapter_entries = new ArrayAdapter<String>(SweepstakesDetailActivity.this,R.layout.myspinner, entryLabels);
		 adapter_entries.setDropDownViewResource(R.layout.myspinner);
		 spinner.setAdapter(adapter_entries);
		
		// A null or empty image URL hides the image but keeps its space, since an INVISIBLE view
		// still takes part in layout.
		if (sweepsURLStr != null && sweepsURLStr.length() > 0) {
			sweepsImageView.setVisibility(View.VISIBLE); // a sweepstake shown before may have hidden it
			ImageLoader imageLoader = new ImageLoader(context);
			imageLoader.DisplayImage(sweepsURLStr, sweepsImageView);
		} else {
			sweepsImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the screen when either UrlConstants flag is set, as SweepstakesEarnMore does for
	 * _sTakesEarnMore. finish only schedules the close, so _dataSettings still runs and refreshes
	 * the views from index.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	if(UrlConstants._sTakesEarnMore||UrlConstants._sTakesFinish) {
		finish();
	}
		_dataSettings();
	}

	public class clsOperation {
		public int add(int a, int b) {
			return a + b;
		}
	}

	/**
	 * Returns the name of the first account whose type is com.google, logging it, or null when
	 * there is none.
	 */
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

	/**
	 * The close control finishes the activity, while next and previous move index by one and
	 * reload. Returning false leaves the event unconsumed, so it continues on to other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		if (v==tv_close_sweepsDetails){
			finish();
		}else if(v==tv_next_sweepsDetails) {
			index = index+1;
			_dataSettings();

		}else if(v==tv_prev_sweepsDetails){
			index=index-1;
			_dataSettings();
		}
		return false;
	}

	/**
	 * Touch listener whose constructor stores a new GestureDetector in the activity's
	 * gestureDetector field, so the most recently built instance is the one every touch path uses.
	 */
	public class OnSwipeTouchListener implements android.view.View.OnTouchListener {

		public OnSwipeTouchListener (Context ctx){
			gestureDetector = new GestureDetector(ctx, new MyGesture());
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return gestureDetector.onTouchEvent(arg1);
		}
		
		/**
		 * Acts only on flings. onDown returns true because the detector needs the down event
		 * accepted before it can go on to recognise a fling.
		 */
		public class MyGesture extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_DISTANCE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		/**
		 * distanceX is start minus end, so it is positive for a leftward move. A fling counts only
		 * when it is more horizontal than vertical and exceeds 100 in both horizontal distance and
		 * horizontal speed. For example, a fling from x 400 to x 250 gives 150, a leftward fling,
		 * which steps to the next item unless index is already the last. A rightward fling steps
		 * back unless index is 0. Returning true marks the fling as handled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float distanceX = e1.getX() - e2.getX();
			float distanceY = e2.getY() - e1.getY();
			if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (distanceX < 0) {
					if (index != 0){
						--index;
						_dataSettings();
					}
				} else {

					if (type.equals("FEATURED")) {
						if (index != sweepsFeatured.size() -1) {
							++index;
							_dataSettings();
						}
					}else {
						if (index != sweepsAll.size() -1) {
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

	}
	/**
	 * Spinner adapter whose rows show the activity's entryLabels rather than the array passed to
	 * the constructor.
	 */
	public class MyAdapter extends ArrayAdapter<String>{

	    public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
	        super(ctx, txtViewResourceId, objects);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	    }
	    @Override
	    public View getView(int pos, View convertView, ViewGroup parent) {
	        return getCustomView(pos, convertView, parent);
	    }
	    /**
	     * Inflates a new row from myspinner on every call without reusing convertView, and sets
	     * its text from entryLabels at that position, so the position must lie within entryLabels.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	        View mySpinner = getLayoutInflater().inflate(R.layout.myspinner, parent, false);
	        TextView main_text = mySpinner .findViewById(R.id.tv_myspinner);
	        main_text.setText(entryLabels[position]);

	        return mySpinner;
	    }

	}
}

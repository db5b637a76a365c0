/*
 * Shows redeemable rewards in two grids behind a ViewFlipper, plus a points and notifications
 * dialog that opens from an action-bar counter. onCreate fills the grids from the reward list
 * cached in Utils, or, when that list is empty, runs GetAllRewards, which parses the server reply
 * into the cache and into the two static partitions. Tapping the counter builds the dialog and
 * fills it at once from stored preferences. It then runs refreshCurrencyCheck and getNotification
 * in the background, and getNotification in turn starts notificationToReadState. The notification
 * tasks and refreshCurrencyCheck write into the dialog's views, so they rely on the dialog having
 * been built first.
 */
package com.obdarex.perkmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.adapters.CustomNotificationAdapter;
import com.obdarex.perkmobile.adapters.RedeemGiftCardAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.RedeemPerksModel;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comScore InstrumentedActivity base is paired with the foreground calls in onResume and
 * onPause. The static flag and both perk lists below are shared by every instance and outlive a
 * single activity.
 */
public class RedeemActivity extends InstrumentedActivity {
	private LinearLayout firsttab, secondtab;
	private LinearLayout firsttab_indicator, secondtab_indicator;
	private ViewFlipper viewflipper;
	private GridView giftCardsGrid;
	private GridView otherPerksGrid;
	private WebService _webServices;
	/**
	 * Records when the tab handlers should flip. The first tab flips forward only while this is
	 * "gift" and then sets "other"; the second tab flips back only while it is "other" and then
	 * sets "gift". Loading rewards sets "other", so right after a load the first tab leaves the
	 * flipper alone and the second tab flips to the previous child.
	 */
	private static String giftorotherperks = "gift";
	/**
	 * Partitions of Utils.getRewardList(): rewards whose type is exactly "giftcard" go here, and
	 * every other type goes to redeemOtherPerks. Both are cleared before being refilled, the grids
	 * are built from them, and a tapped grid position is sent as INDEX to RedeemDetailActivity.
	 */
	private static ArrayList<RedeemPerksModel> redeemGiftPerks = new ArrayList<RedeemPerksModel>();
	private static ArrayList<RedeemPerksModel> redeemOtherPerks = new ArrayList<RedeemPerksModel>();
	/**
	 * Read once in onCreate from the "uuid" preference and sent as device_id by GetAllRewards and
	 * clearNotification.
	 */
	private String device_id;
	/**
	 * Spinner inside the notifications dialog. It is reassigned each time the dialog is built or a
	 * clear starts, and hidden by clearNotification and getNotification when they finish.
	 */
	private ProgressBar pb;
	String notificationCountValue = "0";
	TextView currency, logged_in_notificationText;
	String perkAvailableValue, perkBalanceValue, perkAvailableCurrency,
			perkPendingCurrency, perkPendingValue, perkAvailableTokens;
	CustomNotificationAdapter notification_custom_adapter;
	/**
	 * push_down and push_out slide the notification banner in and out. Their listeners make it
	 * visible at push_down's start and gone at push_out's end.
	 */
	Animation push_down, push_out;
	/**
	 * The spinning refresh icons of the dialog; refreshCurrencyCheck stops both when its request
	 * completes.
	 */
	AnimationDrawable refreshAnimation, tokenrefreshAnimation;
	ListView notification_list;
	public LinearLayout lnr_logged_in_notification;
	/**
	 * Null until the counter is first tapped. Once built it stays assigned, so
	 * refreshCurrencyCheck and getOldNotifications still reach its views after it has been
	 * dismissed.
	 */
	public Dialog logged_in_notifications;
	/**
	 * Notifications kept between dialog openings. getNotification stores copies with an empty
	 * "state" here, and getOldNotifications sorts and shows them at once when the dialog is
	 * rebuilt.
	 */
	public ArrayList<HashMap<String, String>> notifyList;
	Context context;
	/**
	 * Sent only by clearNotification. getNotification writes the same literal into its URL, and
	 * GetAllRewards uses MobileLauncherActivity.deviceType instead.
	 */
	String deviceType = "perk_aphone_browser";
	String uuid = "";
	SharedPreferences preferences;
	ProgressBar progressBar1, progressBar2;

	/* Adding comScore methods */

	@Override
	protected void onResume() {
		super.onResume();
		// Tells comScore when the screen enters and leaves the foreground; keep this paired with
		// onExitForeground in onPause.
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_fragment_layout);
		// device_id and every task read Utils.sharedPreferences, so Utils is initialised here with
		// the application context when no earlier screen has done so.
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		_webServices = new WebService(RedeemActivity.this);
		device_id = Utils.sharedPreferences.getString("uuid", "");

		firsttab = findViewById(R.id.firsttab);
		secondtab = findViewById(R.id.secondtab);
		firsttab_indicator = findViewById(R.id.tab_indicator_left);
		secondtab_indicator = findViewById(R.id.tab_indicator_right);
		viewflipper = findViewById(R.id.viewflipper);
		giftCardsGrid = findViewById(R.id.giftcardsgrid);
		otherPerksGrid = findViewById(R.id.otherperksgrid);
		progressBar1 = findViewById(R.id.progressbar1);
		progressBar2 = findViewById(R.id.progressbar2);
		// Must come after the grids and progress bars are found above, since it sets adapters and
		// GetAllRewards shows both bars.
		onRefreshCall();
		push_down = AnimationUtils.loadAnimation(this, R.anim.push_down);
		push_out = AnimationUtils.loadAnimation(this, R.anim.push_out);
		// The banner has to be visible while it slides in, so visibility is set when the animation
		// starts rather than when it ends.
		push_down.setAnimationListener(new Animation.AnimationListener() {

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
		});
		// Hiding the banner only after push_out ends lets the slide-out play before the banner
		// disappears.
		push_out.setAnimationListener(new Animation.AnimationListener() {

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
		});
		// Ignored while GetAllRewards is loading, because its progress bar is visible. The tap
		// highlights the left indicator and flips forward only when the flag is "gift", so
		// repeated taps never flip twice.
		firsttab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (progressBar1 != null) {
					if (progressBar1.getVisibility() != ProgressBar.VISIBLE) {
						firsttab_indicator.setBackgroundColor(Color
								.parseColor("#33b5e5"));
						secondtab_indicator.setBackgroundColor(Color
								.parseColor("#000000"));
						if (giftorotherperks.equals("gift")) {
							giftorotherperks = "other";
							viewflipper.showNext();
						}
					}
				}

			}
		});
		// Mirror of the first tab. The first tap after a load finds "other", flips to the previous
		// child and sets "gift"; a second tap only recolours the indicators.
		secondtab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (progressBar2 != null) {
					if (progressBar2.getVisibility() != ProgressBar.VISIBLE) {
						secondtab_indicator.setBackgroundColor(Color
								.parseColor("#33b5e5"));
						firsttab_indicator.setBackgroundColor(Color
								.parseColor("#000000"));
						if (giftorotherperks.equals("other")) {
							giftorotherperks = "gift";
							viewflipper.showPrevious();
						}
					}
				}
			}
		});
		// Offline taps only show a toast. Online, the grid position is sent as INDEX with TYPE
		// "GIFT". Request code 1006 is used, and onActivityResult closes this screen when the
		// detail screen ends with result code 1006.
		giftCardsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (isNetworkAvailable()) {
					Intent intent = new Intent(RedeemActivity.this,
							RedeemDetailActivity.class);
					intent.putExtra("TYPE", "GIFT");
					intent.putExtra("INDEX", position);
					RedeemActivity.this.startActivityForResult(intent, 1006);
				} else {
					Toast.makeText(RedeemActivity.this,
							"No active data connection available",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Same as the gift grid, but TYPE "OTHER" makes INDEX refer to redeemOtherPerks.
		otherPerksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (isNetworkAvailable()) {
					Intent intent = new Intent(RedeemActivity.this,
							RedeemDetailActivity.class);
					intent.putExtra("TYPE", "OTHER");
					intent.putExtra("INDEX", position);
					RedeemActivity.this.startActivityForResult(intent, 1006);
				} else {
					Toast.makeText(RedeemActivity.this,
							"No active data connection available",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Formats a balance for the action-bar counter. Values above 9999 are shown in whole
	 * thousands: "12345" gives 12345/1000 = 12 and "12K", while "9999" is shown unchanged. An
	 * empty string counts as zero and leaves the counter blank, and text that is not an integer
	 * makes parseInt throw.
	 */
	private void currencySet(String _value) {

		int actual_points = 0;
		if (_value.length() > 0)
			actual_points = Integer.parseInt(_value);
		if (actual_points > 9999) {
			int final_points = actual_points / 1000;
			currency.setText(final_points + "K");
		} else {
			currency.setText(_value);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps the items from being added twice when the menu is prepared again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Runs each time the menu is prepared. It finds the counter view again inside the item's
	 * action view, shows the stored "perkBalance" and replaces the counter's click listener.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.item_text);
		currency = item.getActionView().findViewById(R.id.currency);
		currency.setBackgroundResource(R.drawable.currency_bg);
		currencySet(Utils.sharedPreferences.getString("perkBalance", "0"));
		// When online, a tap starts a balance refresh. It then builds and shows a new dialog
		// unless one is already showing. The refresh starts before the dialog exists, but its
		// onPostExecute runs later on the UI thread, after this handler has returned, so it finds
		// the new dialog.
		currency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isNetworkAvailable()) {
					new refreshCurrencyCheck().execute();
				}

				if (logged_in_notifications == null
						|| !logged_in_notifications.isShowing()) {
					currencySet(Utils.sharedPreferences.getString(
							"perkBalance", ""));
					// Stored values fill the dialog immediately, and refreshCurrencyCheck
					// overwrites them when its reply arrives. Tokens fall back to "10000" when
					// none are stored.
					perkAvailableCurrency = Utils.sharedPreferences.getString(
							"perkAvailableCurrency", "");
					perkPendingCurrency = Utils.sharedPreferences.getString(
							"perkPendingCurrency", "");
					perkAvailableTokens = Utils.sharedPreferences.getString(
							"perkavailabletokens", "10000");
					logged_in_notifications = new Dialog(RedeemActivity.this);
					logged_in_notifications.requestWindowFeature(Window.FEATURE_NO_TITLE);
					logged_in_notifications
							.setContentView(R.layout.logged_in_notifications);
					logged_in_notifications.setCanceledOnTouchOutside(true);
					// The spinner shows until getNotification finishes, or it is hidden below at
					// once when offline.
					pb = logged_in_notifications
							.findViewById(R.id.progress);
					pb.setVisibility(ProgressBar.VISIBLE);
					notification_list = logged_in_notifications
							.findViewById(R.id.list);
					final ImageButton btn_close_logged_in_notification = logged_in_notifications
							.findViewById(R.id.btn_close_logged_in_notification);
					btn_close_logged_in_notification
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									logged_in_notifications.dismiss();
								}
							});
					final ImageButton refreshBtn = logged_in_notifications
							.findViewById(R.id.refreshButton);

					// Swapping in the rotating drawable and starting it spins the icon.
					// refreshCurrencyCheck stops it when the request completes, and this handler
					// stops it at once when offline.
					refreshBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageButton refresh = logged_in_notifications
									.findViewById(R.id.refreshButton);
							refresh.setBackgroundResource(R.drawable.rotation_anim);
							refreshAnimation = (AnimationDrawable) refresh
									.getBackground();
							refreshAnimation.start();

							if (!isNetworkAvailable()) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"You don't have active data connection.",
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								pb.setVisibility(ProgressBar.GONE);
								refreshAnimation.stop();
							} else {
								new refreshCurrencyCheck().execute();
							}
						}
					});
					// Shows the still icon until the refresh button is pressed.
					ImageButton refreshButton = logged_in_notifications
							.findViewById(R.id.refreshButton);
					refreshButton
							.setBackgroundResource(R.drawable.icon_refresh_01);

					ImageButton tokenrefresh = logged_in_notifications
							.findViewById(R.id.tokenrefreshButton);
					// Works like the refresh button but for the token row. Offline, it stops its
					// animation without touching the spinner.
					tokenrefresh.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public void onClick(View v) {
							ImageButton refresh = logged_in_notifications
									.findViewById(R.id.tokenrefreshButton);
							refresh.setBackgroundResource(R.drawable.rotation_anim);
							tokenrefreshAnimation = (AnimationDrawable) refresh
									.getBackground();
							tokenrefreshAnimation.start();

							if (!isNetworkAvailable()) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"You don't have active data connection.",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								tokenrefreshAnimation.stop();
							} else {
								new refreshCurrencyCheck().execute();
							}
						}
					});

					TextView availablePointsText = logged_in_notifications
							.findViewById(R.id.availablePointsTxt);
					TextView pendingPointsText = logged_in_notifications
							.findViewById(R.id.pendingPointsText);
					availablePointsText.setText(perkAvailableCurrency);
					pendingPointsText.setText(perkPendingCurrency);

					TextView availabletokens = logged_in_notifications
							.findViewById(R.id.availableTokensTxt);
					availabletokens.setText(perkAvailableTokens);
					lnr_logged_in_notification = logged_in_notifications
							.findViewById(R.id.lnr_logged_in_notification);
					logged_in_notificationText = logged_in_notifications
							.findViewById(R.id.notificationText);
					Button clearNotification = logged_in_notifications
							.findViewById(R.id.clearNotifications);
					// Shows the spinner and asks the server to clear every notification;
					// clearNotification hides the spinner again in all cases.
					clearNotification.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pb = logged_in_notifications
									.findViewById(R.id.progress);
							pb.setVisibility(ProgressBar.VISIBLE);
							new clearNotification().execute();
						}
					});
					Button viewAllNotification = logged_in_notifications
							.findViewById(R.id.viedAllNotifications);

					// Broadcasts a request to open the all-notifications page in a new tab, then
					// closes both the dialog and this screen.
					viewAllNotification.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent tabintent = new Intent(
									MobileLauncherActivity.PERK_CREATE_NEW_TAB);
							tabintent.putExtra("open_url",
									UrlConstants.viewAll_notification_url);
							sendBroadcast(tabintent);
							logged_in_notifications.dismiss();
							finish();
						}
					});
					// Shows notifications kept from an earlier fetch before the new request
					// returns. It needs the list, banner and text views found above.
					getOldNotifications();
					if (!isNetworkAvailable()) {
						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										"You don't have active data connection.",
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						pb.setVisibility(ProgressBar.GONE);
					} else {
						// Replaces the shown list with the server's notifications and, on a
						// successful parse, starts notificationToReadState.
						new getNotification().execute();
					}
					logged_in_notifications.show();
				}
			}
		});

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sorts notifyList newest first and shows it in the dialog, sliding the banner in if it is
	 * hidden. The comparator compares "date" strings ignoring case and inverts the sign, so "b"
	 * sorts before "a"; the order is chronological only when the date text sorts like time. Does
	 * nothing when the list is null or empty, and it needs the dialog's views to be built.
	 */
	private void getOldNotifications() {
		if (this.notifyList != null && this.notifyList.size() > 0) {
			Collections.sort(notifyList, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> map1,
						Map<String, String> map2) {
					int comparison = map1.get("date").compareToIgnoreCase(
							map2.get("date"));
					if ((comparison == 0)) {
						return 0;
					}
					if (comparison > 0) {
						return -1;
					} else {
						return 1;
					}
				}
			});
			if (lnr_logged_in_notification.getVisibility() == View.GONE) {
				lnr_logged_in_notification.startAnimation(push_down);
			}
			this.logged_in_notificationText.setText("NOTIFICATIONS");
			this.logged_in_notificationText.setVisibility(View.VISIBLE);
			notification_custom_adapter = new CustomNotificationAdapter(
					getApplicationContext(), this.notifyList);
			notification_list.setAdapter(notification_custom_adapter);
			notification_custom_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A network that is still connecting counts as available; no active network gives false.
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
	 * Fills both grids from the reward list cached in Utils when that list has items, and
	 * otherwise fetches it with GetAllRewards. Each reward goes into exactly one list, by its
	 * type. A grid whose list is empty keeps its previous adapter. Offline, the lists are filled
	 * but the grids are not set and a toast is shown. Exceptions are printed and dropped.
	 */
	public void onRefreshCall() {
		try {
			if (Utils.getRewardList() != null
					&& Utils.getRewardList().size() > 0) {
				redeemGiftPerks.clear();
				redeemOtherPerks.clear();
				for (int i = 0; i < Utils.getRewardList().size(); i++) {
					if (Utils.getRewardList().get(i).getRewardType()
							.equals("giftcard")) {
						redeemGiftPerks.add(Utils.getRewardList().get(i));
					} else {
						redeemOtherPerks.add(Utils.getRewardList().get(i));
					}
				}
				if (isNetworkAvailable()) {
					if (redeemGiftPerks != null && redeemGiftPerks.size() > 0) {
						giftCardsGrid.setAdapter(new RedeemGiftCardAdapter(
								RedeemActivity.this, redeemGiftPerks));
					}
					if (redeemOtherPerks != null && redeemOtherPerks.size() > 0) {
						otherPerksGrid.setAdapter(new RedeemGiftCardAdapter(
								RedeemActivity.this, redeemOtherPerks));
					}
					// Sets the flipper state for the tab handlers; see giftorotherperks.
					giftorotherperks = "other";
				} else {
					Toast.makeText(this,
							"No active data connection available",
							Toast.LENGTH_LONG).show();
				}
			} else {
				new GetAllRewards().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen ends with result code 1006, this screen closes too. The request
		// code is not checked.
		if (resultCode == 1006) {
			this.finish();
		}
	}

	/**
	 * Downloads the reward catalogue. Both progress bars stay visible until onPostExecute, which
	 * also blocks the tab handlers during the load.
	 */
	private class GetAllRewards extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressBar1.setVisibility(ProgressBar.VISIBLE);
			progressBar2.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null if building the request or the call throws; onPostExecute then falls into
			// its catch.
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				getparams
						.append("client_id=")
						.append("YOUR_CLIENT_ID")
						.append("&client_secret=")
						.append("YOUR_CLIENT_SECRET")
						.append("&id=")
						.append(Utils.sharedPreferences
								.getString("prefUserId", ""))
						.append("&device_id=")
						.append(device_id)
						.append("&device_type=")
						.append(MobileLauncherActivity.deviceType);
				apiResponse = _webServices.getAPIResponse(
						UrlConstants.REDEEM_API, getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar1.setVisibility(ProgressBar.GONE);
			progressBar2.setVisibility(ProgressBar.GONE);
			// A null or malformed reply, or a missing reward field, lands in the catch below and
			// leaves the cached lists as they were.
			try {
				JSONObject jObject = new JSONObject(result);

				JSONArray jRewards = jObject.getJSONArray("rewards");
				// The cache and both partitions are cleared only when the reply has rewards, so an
				// empty "rewards" array keeps the previous catalogue on screen.
				if (jRewards.length() > 0) {
					Utils.getRewardList().clear();
					redeemGiftPerks.clear();
					redeemOtherPerks.clear();
				}
				for (int i = 0; i < jRewards.length(); i++) {
					JSONObject objJson = jRewards.getJSONObject(i);
					RedeemPerksModel obj = new RedeemPerksModel(
							objJson.getString("rewardID"),
							objJson.getString("rewardType"),
							objJson.getString("rewardTitle"),
							objJson.getString("rewardImageFilename"),
							objJson.getString("rewardPrice"),
							objJson.getString("rewardDesc"),
							objJson.getString("unlocked"),
							objJson.getString("unlocked_message"));
					Utils.getRewardList().add(obj);
					if (objJson.getString("rewardType").equals("giftcard")) {
						// get(i) is the object just added, because the cache was cleared above and
						// entries are appended in reply order. For the first reward, i is 0 and
						// the cache holds exactly that item.
						redeemGiftPerks.add(Utils.getRewardList().get(i));
					} else {
						redeemOtherPerks.add(Utils.getRewardList().get(i));
					}
				}
				// Sets the grids in the same way as onRefreshCall.
				if (isNetworkAvailable()) {
					if (redeemGiftPerks != null && redeemGiftPerks.size() > 0) {
						giftCardsGrid.setAdapter(new RedeemGiftCardAdapter(
								RedeemActivity.this, redeemGiftPerks));
					}

					if (redeemOtherPerks != null && redeemOtherPerks.size() > 0) {
						otherPerksGrid.setAdapter(new RedeemGiftCardAdapter(
								RedeemActivity.this, redeemOtherPerks));
					}
					giftorotherperks = "other";
				} else {
					Toast.makeText(RedeemActivity.this,
							"No active data connection available",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen and returns false; other items go to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Asks the server to clear all notifications. When "cleared_notifications" is "true", it
	 * empties notifyList, gives the list an empty adapter, slides the banner out and shows the
	 * no-notifications text. Any other reply, or a parse failure, shows a failure toast, and the
	 * spinner is hidden in every case.
	 */
	private class clearNotification extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// Null after an exception; new JSONObject then fails and the catch shows the failure
			// toast.
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				getparams.append("id=")
						.append(Utils.sharedPreferences.getString(
						"prefUserId", ""))
						.append("&token=")
						.append(Utils.sharedPreferences.getString(
								"prefAccess_token", ""))
						.append("&device_id=").append(device_id)
						.append("&device_type=").append(deviceType);
				apiResponse = _webServices.getAPIResponse(
						UrlConstants.clear_notification_url,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// Connectivity is checked only after the request has run, so the offline toast
			// reflects the state when the request completes.
			if (isNetworkAvailable()) {
				try {
					JSONObject jObject = new JSONObject(result);
					String clearNotificationStr = jObject
							.getString("cleared_notifications");
					if (clearNotificationStr.equals("true")) {
						Toast.makeText(getApplicationContext(),
								"Cleared all notifications", Toast.LENGTH_SHORT)
								.show();
						notifyList.clear();
						notification_custom_adapter = new CustomNotificationAdapter(
								getApplicationContext(), notifyList);
						notification_list
								.setAdapter(notification_custom_adapter);
						if (lnr_logged_in_notification.getVisibility() == View.VISIBLE) {
							lnr_logged_in_notification
									.startAnimation(push_out);
						}
						logged_in_notificationText
								.setText("NO NEW NOTIFICATIONS");
					} else {
						Toast.makeText(
								getApplicationContext(),
								"Something went wrong, cannot clear notification. Please try again later!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"Something went wrong, cannot clear notification. Please try again later!",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"You don't have active data connection.",
						Toast.LENGTH_LONG).show();
			}
			pb.setVisibility(ProgressBar.GONE);
		}
	}

	/**
	 * Tells the server the user's notifications have been read. A "notificationSet" of "true"
	 * empties the stored "notificationCount" preference, any other value shows a toast, and a null
	 * reply is ignored.
	 */
	private class notificationToReadState extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				getparams.append("id=")
						.append(Utils.sharedPreferences.getString(
						"prefUserId", ""))
						.append("&token=")
						.append(Utils.sharedPreferences.getString(
								"prefAccess_token", ""));
				apiResponse = _webServices
						.getAPIResponse(
								UrlConstants.set_notification_toReadState,
								getparams.toString(), true);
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
						JSONObject jObject = new JSONObject(result);
						String notificationSetStr = jObject
								.getString("notificationSet");
						if (notificationSetStr.equals("true")) {
							System.out.println("Inside true");
							Utils.editor.putString("notificationCount", "");
							Utils.editor.commit();
						} else {
							Toast.makeText(getApplicationContext(),
									"Unable to read notifications!",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"You don't have active data connection.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches notifications with a direct HttpClient GET whose path carries the user id, access
	 * token, uuid and a fixed device type, plus a Device-Info header. Any failure returns null,
	 * and onPostExecute then does nothing.
	 */
	private class getNotification extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String s;
			try {
				HttpClient client = new DefaultHttpClient();
				String getURL = ""
						+ UrlConstants.get_notification_url
						+ Utils.sharedPreferences
								.getString("prefUserId", "")
						+ "/token/"
						+ Utils.sharedPreferences
								.getString("prefAccess_token", "")
						+ "/device_id/"
						+ Utils.sharedPreferences.getString("uuid", "")
						+ "/device_type/perk_aphone_browser";
				HttpGet get = new HttpGet(getURL);
				get.setHeader("Device-Info", MobileLauncherActivity.apiUA);
				HttpResponse responseGet = client.execute(get);

				HttpEntity resEntityGet = responseGet.getEntity();
				s = EntityUtils.toString(resEntityGet);
			} catch (Exception e) {
				e.printStackTrace();
				s = null;
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (isNetworkAvailable()) {
					try {
						// Each notification is copied into two lists. tempNotifyList keeps the
						// server's state and is what the dialog shows now. _tempNotifyList has its
						// state blanked and becomes notifyList, the copy that getOldNotifications
						// shows later.
						ArrayList<HashMap<String, String>> tempNotifyList = new ArrayList<HashMap<String, String>>();
						tempNotifyList.clear();
						ArrayList<HashMap<String, String>> _tempNotifyList = new ArrayList<HashMap<String, String>>();
						_tempNotifyList.clear();
						JSONObject rootObj = new JSONObject(result);
						JSONObject jNotifications = rootObj
								.getJSONObject("notifications");
						// Keys come in whatever order the JSON object gives, so the list is sorted
						// afterwards. Values that are not objects are skipped. An object without
						// text, amount, state or date makes getString throw, and the whole parse
						// goes to the catch.
						for (Iterator<String> iter = jNotifications.keys(); iter
								.hasNext();) {
							String key = iter.next();
							JSONObject jNotification = jNotifications
									.optJSONObject(key);
							if (jNotification != null) {
								HashMap<String, String> map = new HashMap<String, String>();
								HashMap<String, String> _map = new HashMap<String, String>();
								String text = jNotification.getString("text");
								String amount = jNotification
										.getString("amount");
								String state = jNotification.getString("state");
								String date = jNotification.getString("date");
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
						// notifyList is replaced only when at least one notification arrived. An
						// empty reply keeps the earlier entries and hides the banner only when
						// nothing is kept.
						if (tempNotifyList.size() > 0) {
							if (notifyList != null) {
								notifyList.clear();
								notifyList.addAll(_tempNotifyList);
							} else {
								notifyList = new ArrayList<HashMap<String, String>>();
								notifyList.clear();
								notifyList.addAll(_tempNotifyList);
							}
							if (lnr_logged_in_notification.getVisibility() == View.GONE) {
								lnr_logged_in_notification
										.startAnimation(push_down);
							}
							logged_in_notificationText.setText("NOTIFICATIONS");
							logged_in_notificationText
									.setVisibility(View.VISIBLE);
							// Newest first, using the same comparator as getOldNotifications.
							// notifyList itself is sorted there, not here.
							Collections.sort(tempNotifyList,
									new Comparator<Map<String, String>>() {
										@Override
										public int compare(
												Map<String, String> map1,
												Map<String, String> map2) {
											int comparison = map1
													.get("date")
													.compareToIgnoreCase(
															map2.get("date"));
											if ((comparison == 0)) {
												return 0;
											}
											if (comparison > 0) {
												return -1;
											} else {
												return 1;
											}
										}
									});
							notification_custom_adapter = new CustomNotificationAdapter(
									getApplicationContext(), tempNotifyList);
							notification_list
									.setAdapter(notification_custom_adapter);
							notification_custom_adapter
									.notifyDataSetChanged();
						} else {
							logged_in_notificationText
									.setText("NO NEW NOTIFICATIONS");
							if (notifyList == null || notifyList.size() == 0) {
								if (lnr_logged_in_notification.getVisibility() == View.VISIBLE) {
									lnr_logged_in_notification
											.startAnimation(push_out);
								}
							}
						}
						pb.setVisibility(ProgressBar.GONE);
						// Marking notifications as read runs only after a successful parse, never
						// after the error dialog.
						new notificationToReadState().execute();
					} catch (Exception e) {
						// Any parse failure shows an error dialog, styled with Holo Light through
						// the theme wrapper.
						ContextThemeWrapper wrapper = new ContextThemeWrapper(
								RedeemActivity.this,
								android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								wrapper).create();
						alertDialog.setTitle("Error!");
						alertDialog
								.setMessage("Server is not responding. Please try again after sometime!");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();
									}
								});
						// Skips the dialog when the activity is finishing or destroyed, since a
						// dialog cannot be shown on a window that is going away.
						if (!isFinishing() && !isDestroyed()) {
							alertDialog.show();
						}
					}
					// Hides the spinner on both the success path and the error path.
					if (pb != null)
						pb.setVisibility(ProgressBar.GONE);
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_LONG).show();
					if (pb != null)
						pb.setVisibility(ProgressBar.GONE);
				}
			}
		}
	}

	/**
	 * Reloads the user profile by GET from GET_USER_URL followed by the access token and ".json".
	 * It stores balances, tokens, names, the referral code and the age flag in preferences,
	 * updates the dialog and the counter, and broadcasts the profile when a "perk" system service
	 * exists.
	 */
	private class refreshCurrencyCheck extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				StringBuffer geturl = new StringBuffer();
				geturl.append(UrlConstants.GET_USER_URL).append(Utils.sharedPreferences.getString("prefAccess_token", ""))
				.append(".json");
						
				apiResponse = _webServices.getAPIResponseWithGet(
						geturl.toString(), "", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed refresh stops the spinning refresh icons too.
			if (refreshAnimation != null)
				refreshAnimation.stop();
			if (tokenrefreshAnimation != null)
				tokenrefreshAnimation.stop();
			// A null reply, left by a request that threw, changes nothing apart from the stopped
			// animations.
			if (result != null) {
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					// A "fail" status changes nothing; only an authorization-failure message is
					// shown to the user.
					if(jObject.getString("status").equalsIgnoreCase("fail")){
						if(jObject.getString("message").contains("Authorization failure")){
							Toast.makeText(RedeemActivity.this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
							
						}
					}else{
						
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jData = new JSONObject(
								jObject.getString("data"));
						map.put("user", jData.getString("user"));
			
						JSONObject jUser = new JSONObject(
								map.get("user").toString());
			
						// The counter balance is available plus pending perks. For example, 1200
						// available and 300 pending store "1500", which currencySet shows
						// unchanged; 9000 and 2000 would store "11000" and show "11K".
						int i = Integer.parseInt(jUser.getString("available_perks"));
						int j = Integer.parseInt(jUser.getString("pending_perks"));
						int r = i + j;
			
						Utils.editor.putString("perkBalance", String.valueOf(r));
						Utils.editor.putString("perkAvailableCurrency", jUser
								.getString("available_perks"));
						Utils.editor.putString("perkPendingCurrency", jUser
								.getString("pending_perks"));
						Utils.editor.putString("perkavailabletokens", jUser
								.getString("available_tokens"));
						// Setting referral code in shared prefences.
						Utils.editor.putString("referralCode",
								jUser.getString("referral_id"));
						Utils.editor.putString("prefFirstName",
								jUser.getString("first_name"));
						Utils.editor.putString("prefLastName",
								jUser.getString("last_name"));
						Utils.editor.commit();
			
						// 21 and Over check.
						boolean agecheck = jUser.getBoolean("21_and_over");
						// u21 stores the inverse of "21_and_over", so true from the server stores
						// false.
						if (agecheck == true) {
							Utils.editor.putBoolean("u21", false);
							Utils.editor.commit();
						} else {
							Utils.editor.putBoolean("u21", true);
							Utils.editor.commit();
						}
						// The broadcast is sent only when the system offers a service named
						// "perk". Its extras are read back from preferences after the commits
						// above.
						Object perk_svc = getApplicationContext().getSystemService("perk");
						if (perk_svc != null) {
							Intent pointintent = new Intent(
									"android.perk.PERK_PROFILE_UPDATED");
							pointintent.putExtra("email",
									Utils.sharedPreferences.getString(
									"prefEmailId", ""));
							pointintent.putExtra("access_token",
									Utils.sharedPreferences.getString(
											"prefAccess_token", ""));
							pointintent.putExtra("refresh_token",
									Utils.sharedPreferences.getString(
											"prefRefreshAccess_token", ""));
							pointintent.putExtra("apoints",
									Utils.sharedPreferences.getString(
											"perkAvailableCurrency", ""));
							pointintent.putExtra("ppoints",
									Utils.sharedPreferences.getString(
											"perkPendingCurrency", ""));
							pointintent.putExtra("notificationcount",
									Utils.sharedPreferences.getString(
											"notificationCount", ""));
							pointintent.putExtra("uid",
									Utils.sharedPreferences.getString(
											"prefUserId", ""));
							pointintent.putExtra("expires_in", Long
									.toString(Utils.sharedPreferences.getLong(
											"prefExpires_in", 0)));
							pointintent.putExtra("sysmills", Long
									.toString(Utils.sharedPreferences.getLong(
											"prefSystemMills", 0)));
							pointintent.putExtra("availabletokens",
									Utils.sharedPreferences.getString(
											"perkavailabletokens", "10000"));
							getApplicationContext().sendBroadcast(pointintent);
						}
						Utils.setCurrencyPerkOS();
						// Updates the dialog only if it has been built, even when it is not
						// showing. It puts back the still refresh icons and then re-shows the
						// stored notifications through getOldNotifications.
						if (logged_in_notifications != null) {
			
							TextView availablePointsText = logged_in_notifications
									.findViewById(R.id.availablePointsTxt);
			
							TextView pendingPointsText = logged_in_notifications
									.findViewById(R.id.pendingPointsText);
							TextView availableTokensText = logged_in_notifications
									.findViewById(R.id.availableTokensTxt);
							availableTokensText
									.setText(Utils.sharedPreferences.getString(
											"perkavailabletokens", "10000"));
			
							availablePointsText.setText(jUser
									.getString("available_perks"));
							pendingPointsText.setText(jUser
									.getString("pending_perks"));
							ImageButton refreshButton = logged_in_notifications
									.findViewById(R.id.refreshButton);
							refreshButton
									.setBackgroundResource(R.drawable.icon_refresh_01);
			
							ImageButton tokenRefreshButton = logged_in_notifications
									.findViewById(R.id.tokenrefreshButton);
							tokenRefreshButton
									.setBackgroundResource(R.drawable.icon_refresh_01);
							if (refreshAnimation != null)
								refreshAnimation.stop();
							if (tokenrefreshAnimation != null)
								tokenrefreshAnimation.stop();
			
							getOldNotifications();
						}
						// Refreshes the action-bar counter from the balance just stored, using the
						// same thousands formatting.
						currencySet(Utils.sharedPreferences.getString("perkBalance", "0"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

}

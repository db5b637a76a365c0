/*
 * The browser screen. Each tab is a Card holding a PerkWebView, listed by the StackAdapter of the
 * tab switcher; the shown tab's page fills the screen under the bar with the tab count, the url bar
 * (suggestions from partners, bookmarks and history), the balance, the check-in button and the
 * menu slider. Finished pages of tabs that are neither private nor the default page go to history.
 * Other screens reach it by broadcasts (new tab, reset, log-in and log-out, balance, hide slider,
 * download started) and by start intents (keypad tab, widget, notification); it is singleTask so
 * one launcher serves them all. Its static members are the app's shared browser state.
 */
package com.obdarex.perkmobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obdarex.perkmobile.adapters.MenuListAdapter;
import com.obdarex.perkmobile.adapters.StackAdapter;
import com.obdarex.perkmobile.adapters.UrlSuggestionAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.handlers.JsonHandler;
import com.obdarex.perkmobile.models.AllPartnersModel;
import com.obdarex.perkmobile.models.Card;
import com.obdarex.perkmobile.models.ContextHolder;
import com.obdarex.perkmobile.models.HistoryItem;
import com.obdarex.perkmobile.models.PerkWebView;
import com.obdarex.perkmobile.models.SearchItem;
import com.obdarex.perkmobile.utils.LoginSignupDialog;
import com.obdarex.perkmobile.utils.PerkAutoCompleteTextView;
import com.obdarex.perkmobile.utils.TitleExtractor;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLauncherActivity extends InstrumentedActivity {

	// Intent actions addressed to the launcher
	public static final String PERK_CREATE_NEW_TAB = "PERK_CREATE_NEW_TAB";
	public static final String PERK_CREATE_NEW_TAB_KEYPAD = "PERK_CREATE_NEW_TAB_KEYPAD";
	public static final String PERK_RESET_BROWSER = "PERK_RESET_BROWSER";
	public static final String PERK_USER_LOGOUT = "PERK_USER_LOGOUT";
	public static final String PERK_USER_SHOW_LOGIN_SIGNUP = "PERK_USER_SHOW_LOGIN_SIGNUP";
	public static final String PERK_USER_LOGGEDIN = "PERK_USER_LOGGEDIN";
	public static final String PERK_CURRENCY_UPDATED = "PERK_CURRENCY_UPDATED";
	public static final String PERK_HIDE_SLIDER = "PERK_HIDE_SLIDER";

	// Value of the Device-Info request header
	public static String apiUA = "";
	public static String deviceType;
	public static String notificationMessage;
	// Ad networks in the order the check-in tries them ("fan", "aerserv", "admob")
	public static List<String> waterfallvalues = new ArrayList<String>();
	public static boolean IscheckedIn = false;
	// The page Checkin was opened on
	static PerkWebView checkinTab;
	public static boolean Menuwithperkapps = false;
	public static View checkin_earn;
	public static View menuslider;
	public static InterstitialAd mInterstitialAd;
	public static StackAdapter mAdapter;

	ArrayList<Card> tabs = new ArrayList<Card>();
	int current = 0;
	View topbar, tabswitcher;
	FrameLayout webframe;
	Button tabsButton;
	TextView perkPoints;
	PerkAutoCompleteTextView urlbar;
	UrlSuggestionAdapter suggestionAdapter;
	MenuListAdapter menuAdapter;
	String[] menuTitles;
	int[] menuIcons;
	ArrayList<AllPartnersModel> partners;
	List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
	DBHandlerHistory history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_launcher);
		if (Utils.sharedPreferences == null) {
			Utils.setContext(getApplicationContext(), false);
		}
		new ContextHolder(getApplicationContext());
		history = new DBHandlerHistory(this);
		apiUA = Utils.gAppUA;
		// Phone up to a 6 inch diagonal, tablet above, as RedeemCalculateMoreActivity decides it
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		double diagonalInInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
				+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
		deviceType = diagonalInInches <= 6.0 ? "perk_aphone_browser" : "perk_android_browser";
		waterfallvalues.clear();
		Collections.addAll(waterfallvalues, getResources().getStringArray(R.array.waterfallvalues));
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
		JsonHandler jsonHandler = new JsonHandler(this);
		jsonHandler.Parser();
		partners = jsonHandler.getAutoSuggestion(deviceType.equals("perk_aphone_browser"));

		topbar = findViewById(R.id.topbar);
		webframe = findViewById(R.id.webframe);
		tabswitcher = findViewById(R.id.tabswitcher);
		tabsButton = findViewById(R.id.tabs_button);
		perkPoints = findViewById(R.id.perk_points);
		checkin_earn = findViewById(R.id.checkin_earn);
		menuslider = findViewById(R.id.menuslider);

		mAdapter = new StackAdapter(this, tabs);
		((ListView) findViewById(R.id.tablist)).setAdapter(mAdapter);
		tabsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuslider.setVisibility(View.GONE);
				tabswitcher.setVisibility(tabswitcher.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.new_tab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newTab(Utils.getDefaultUrl(), false);
			}
		});
		findViewById(R.id.new_private_tab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newTab(Utils.getDefaultUrl(), true);
			}
		});

		suggestionAdapter = new UrlSuggestionAdapter(this);
		urlbar = findViewById(R.id.urlbar);
		urlbar.setAdapter(suggestionAdapter);
		urlbar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter's filter passes on the list it holds, so the list is made here,
				// before the filter runs after the change, while typing; a chosen row keeps its list.
				if (urlbar.hasFocus() && !urlbar.isPerformingCompletion()) {
					suggestionAdapter.setData(suggestions(s.toString().trim().toLowerCase()), R.layout.two_line_autocomplete, null, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		urlbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go(((Map<String, String>) suggestionAdapter.getItem(position)).get("url"));
			}
		});
		urlbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				go(urlbar.getText().toString().trim());
				return true;
			}
		});
		urlbar.setOnBackButtonListener(new PerkAutoCompleteTextView.IOnBackButtonListener() {
			@Override
			public boolean OnEditTextBackButton() {
				// Back while typing gives the bar back the page's address; the press is consumed,
				// so the keyboard, which the input method would have closed, is closed here
				urlbar.clearFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlbar.getWindowToken(), 0);
				showState();
				return true;
			}
		});

		menuTitles = getResources().getStringArray(R.array.menu_titles);
		menuIcons = new int[menuTitles.length];
		TypedArray icons = getResources().obtainTypedArray(R.array.menu_icons);
		for (int i = 0; i < menuTitles.length; i++) {
			menuIcons[i] = icons.getResourceId(i, 0);
		}
		icons.recycle();
		menuAdapter = new MenuListAdapter(this);
		ListView menulist = findViewById(R.id.menulist);
		menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuslider.setVisibility(View.GONE);
				menuAction(menuTitles[position]);
			}
		});
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuslider.getVisibility() == View.VISIBLE) {
					menuslider.setVisibility(View.GONE);
					return;
				}
				PerkWebView wv = tabs.get(current).getWebView();
				menuAdapter.setData(menuTitles, menuIcons, new int[menuTitles.length], isPerkTab(wv), wv.checkinState,
						Utils.sharedPreferences.getString("notificationCount", ""), wv.isPrivateTab, wv.isloading, wv.isBookmark);
				menuAdapter.notifyDataSetChanged();
				tabswitcher.setVisibility(View.GONE);
				menuslider.setVisibility(View.VISIBLE);
			}
		});
		// setData must come before setAdapter, since the adapter counts its titles
		menuAdapter.setData(menuTitles, menuIcons, new int[menuTitles.length], false, false, "", false, false, false);
		menulist.setAdapter(menuAdapter);
		checkin_earn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuAction("Checkin");
			}
		});

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {PERK_CREATE_NEW_TAB, PERK_RESET_BROWSER, PERK_USER_LOGOUT, PERK_USER_SHOW_LOGIN_SIGNUP,
				PERK_USER_LOGGEDIN, PERK_CURRENCY_UPDATED, PERK_HIDE_SLIDER, "DELETE_TAB_DOWNLOAD_STARTED"}) {
			filter.addAction(action);
		}
		registerReceiver(receiver, filter);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	// A keypad tab, a widget's address in a new tab, or (first start, notification) a default tab
	void handleIntent(Intent intent) {
		boolean keypad = PERK_CREATE_NEW_TAB_KEYPAD.equals(intent.getAction());
		if (keypad) {
			newTab(Utils.getDefaultUrl(), false);
		} else if ("widget".equals(intent.getStringExtra("caller")) && intent.getData() != null) {
			newTab(intent.getDataString(), false);
		} else if (tabs.isEmpty()) {
			newTab(Utils.getDefaultUrl(), false);
		}
		keypad = keypad && Utils.sharedPreferences.getBoolean("searchbar_keypad", false);
		getWindow().setSoftInputMode(keypad ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				: WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		if (keypad) {
			urlbar.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		// Checkin marks a check-in of the page that was shown
		if (IscheckedIn) {
			tabs.get(current).getWebView().checkinState = true;
			IscheckedIn = false;
		}
		// The sweepstakes screens have closed: their Earn More (not Back) asks for the earn page
		if (UrlConstants._sTakesEarnMore && !UrlConstants._sTakesEarnMoreBack) {
			newTab(UrlConstants.EARN_URL, false);
		}
		UrlConstants._sTakesEarnMore = UrlConstants._sTakesFinish = false;
		// Admobads shows the loaded ad and does not load another; the listener of a closed
		// Admobads must not hear this load
		if (!mInterstitialAd.isLoaded()) {
			mInterstitialAd.setAdListener(new AdListener() {});
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
		refreshAccount();
		showState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoginSignupDialog.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		PerkWebView wv = tabs.get(current).getWebView();
		if (topbar.getVisibility() != View.VISIBLE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topbar.setVisibility(View.VISIBLE);
		} else if (menuslider.getVisibility() == View.VISIBLE) {
			menuslider.setVisibility(View.GONE);
		} else if (tabswitcher.getVisibility() == View.VISIBLE) {
			tabswitcher.setVisibility(View.GONE);
		} else if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PERK_CREATE_NEW_TAB)) {
				newTab(intent.getStringExtra("open_url"), false);
			} else if (action.equals(PERK_RESET_BROWSER)) {
				// The settings are gone: a new device id, which the device calls send as "device_id"
				Utils.editor.putString("device_id", Utils.getUuid()).commit();
				for (int i = tabs.size() - 1; i >= 0; i--) {
					closeTab(i);
				}
				refreshAccount();
			} else if (action.equals(PERK_USER_SHOW_LOGIN_SIGNUP)) {
				new LoginSignupDialog(MobileLauncherActivity.this).login_signup_prompt(false);
			} else if (action.equals(PERK_HIDE_SLIDER)) {
				menuslider.setVisibility(View.GONE);
			} else if (action.equals("DELETE_TAB_DOWNLOAD_STARTED")) {
				for (int i = 0; i < tabs.size(); i++) {
					if (tabs.get(i).getWebView().url.equals(intent.getStringExtra("myurl"))) {
						closeTab(i);
						break;
					}
				}
			}
			if (action.equals(PERK_USER_LOGOUT)) {
				// The token is still there for the unassign; then what Utils.ForceLogout clears,
				// without its authorization-failure message
				new Utils.UnAssignUserDevice().execute(Utils.sharedPreferences.getString("prefAccess_token", ""));
				Utils.clearLogin();
				LoginManager.getInstance().logOut();
			}
			if (action.equals(PERK_USER_LOGOUT) || action.equals(PERK_USER_LOGGEDIN) || action.equals(PERK_CURRENCY_UPDATED)) {
				refreshAccount();
				// The default page's address carries the token
				String home = Utils.getDefaultUrl();
				for (Card card : tabs) {
					PerkWebView wv = card.getWebView();
					if (isPerkTab(wv) && !wv.url.equals(home)) {
						wv.url = home;
						wv.loadUrl(home);
					}
				}
			}
		}
	};

	void newTab(String url, boolean isPrivate) {
		PerkWebView wv = new PerkWebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.isPrivateTab = isPrivate;
		wv.setWebViewClient(webViewClient);
		wv.setWebChromeClient(webChromeClient);
		Card card = new Card("New Tab");
		card.setWebView(wv);
		card.setOnCardClickedListener(new Card.OnCardClicked() {
			@Override
			public void onCardClicked(int pos) {
				tabswitcher.setVisibility(View.GONE);
				showTab(pos);
			}
		});
		card.setOnCardSwipedListener(new Card.OnCardSwiped() {
			@Override
			public void onCardSwiped(int pos) {
				closeTab(pos);
			}
		});
		tabs.add(card);
		mAdapter.notifyDataSetChanged();
		tabswitcher.setVisibility(View.GONE);
		showTab(tabs.size() - 1);
		openUrl(url);
	}

	void showTab(int pos) {
		current = pos;
		webframe.removeAllViews();
		webframe.addView(tabs.get(pos).getWebView());
		showState();
	}

	// The last tab closed leaves a default tab
	void closeTab(int pos) {
		PerkWebView wv = tabs.remove(pos).getWebView();
		webframe.removeView(wv);
		wv.destroy();
		mAdapter.notifyDataSetChanged();
		if (tabs.isEmpty()) {
			newTab(Utils.getDefaultUrl(), false);
		} else {
			showTab(Math.min(pos < current ? current - 1 : current, tabs.size() - 1));
		}
	}

	// An address as typed, or else a search with the engine of the "searchengine" setting
	void go(String text) {
		if (text.length() == 0) {
			return;
		}
		if (text.contains(" ") || !text.contains(".") && !text.contains("://")) {
			int engine = Arrays.asList(getResources().getStringArray(R.array.search_engine_values))
					.indexOf(Utils.sharedPreferences.getString("searchengine", "google"));
			text = getResources().getStringArray(R.array.search_engine_urls)[Math.max(engine, 0)] + Uri.encode(text);
		} else if (!text.contains("://")) {
			text = "http://" + text;
		}
		openUrl(text);
	}

	void openUrl(String url) {
		PerkWebView wv = tabs.get(current).getWebView();
		wv.url = url;
		wv.loadUrl(url);
		urlbar.dismissDropDown();
		urlbar.clearFocus();
		showState();
	}

	boolean isPerkTab(PerkWebView wv) {
		return wv.url.startsWith("file:///android_asset/");
	}

	// A check-in that failed is told to the user and leaves its page not checked in (Checkin set
	// IscheckedIn at the tap, and onResume may already have marked the page), with its check-in
	// button shown again
	public static void checkinFailed(Context context) {
		Toast.makeText(context, Checkin.CHECKIN_FAILED, Toast.LENGTH_LONG).show();
		IscheckedIn = false;
		if (checkinTab != null) {
			checkinTab.checkinState = false;
			checkin_earn.setVisibility(View.VISIBLE);
		}
	}

	// The bar shows the shown tab's address (none for the default page) and the number of tabs;
	// the check-in button shows until the page is checked in
	void showState() {
		PerkWebView wv = tabs.get(current).getWebView();
		if (!urlbar.hasFocus()) {
			urlbar.setText(isPerkTab(wv) ? "" : wv.url, false);
		}
		tabsButton.setText(String.valueOf(tabs.size()));
		checkin_earn.setVisibility(wv.checkinState ? View.GONE : View.VISIBLE);
	}

	// The balance when logged in, and the bookmarks for the suggestions
	void refreshAccount() {
		String token = Utils.sharedPreferences.getString("prefAccess_token", "");
		perkPoints.setText(token.length() > 0 ? Utils.sharedPreferences.getString("perkBalance", "") : "");
		bookmarks.clear();
		if (token.length() > 0) {
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... args) {
					return new WebService(MobileLauncherActivity.this).getAPIResponseWithGet(UrlConstants.bookmark_url + ".json",
							"?access_token=" + args[0], true);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						JSONArray list = new JSONArray(result);
						for (int i = 0; i < list.length(); i++) {
							JSONObject b = list.getJSONObject(i);
							bookmarks.add(new SearchItem(b.getString("title"), b.getString("url"), "", "", "bookmarks"));
						}
					} catch (Exception e) {
					}
				}
			}.execute(token);
		}
	}

	// Partners, bookmarks and visited pages whose name or address holds the typed text
	List<Map<String, String>> suggestions(String typed) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (typed.length() == 0) {
			return list;
		}
		for (AllPartnersModel p : partners) {
			if (p.getName().toLowerCase().contains(typed) || p.getTLD().contains(typed)) {
				list.add(new SearchItem(p.getName(), p.getaffiliateURL(), String.valueOf(p.getpointsperDollar()), p.getTLD(), "partner"));
			}
		}
		for (Map<String, String> b : bookmarks) {
			if (b.get("title").toLowerCase().contains(typed) || b.get("url").toLowerCase().contains(typed)) {
				list.add(b);
			}
		}
		HashSet<String> seen = new HashSet<String>();
		for (HistoryItem h : history.getAllHistoryItems()) {
			if ((h.getTitle().toLowerCase().contains(typed) || h.getUrl().toLowerCase().contains(typed)) && seen.add(h.getUrl())) {
				list.add(new SearchItem(h.getTitle(), h.getUrl(), "", "", "history"));
			}
		}
		return list;
	}

	void menuAction(String title) {
		PerkWebView wv = tabs.get(current).getWebView();
		String token = Utils.sharedPreferences.getString("prefAccess_token", "");
		// A greyed entry does nothing
		if (isPerkTab(wv) && Arrays.asList("Checkin", "Bookmark this Page", "Full Screen", "Find in Page", "Share").contains(title)
				|| (wv.isPrivateTab || wv.isloading) && title.equals("Checkin")) {
			return;
		}
		if (title.equals("Checkin") && token.length() > 0) {
			Intent checkin = new Intent(this, Checkin.class);
			checkin.putExtra("URL_TITLE", tabs.get(current).getTitle());
			checkin.putExtra("URL_LINK", wv.url);
			checkin.putExtra("ActiveTabUrl", wv.url);
			checkin.putExtra("AccessToken", token);
			checkin.putExtra("UUID", Utils.getUuid());
			checkin.putExtra("Checkedin", wv.checkinState);
			checkinTab = wv;
			startActivity(checkin);
		} else if (title.equals("Bookmark this Page") && token.length() > 0) {
			new TitleExtractor(this, wv.url, token).execute();
		} else if (title.equals("Full Screen")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topbar.setVisibility(View.GONE);
		} else if (title.equals("Find in Page")) {
			final EditText find = new EditText(this);
			new AlertDialog.Builder(this).setTitle("Find in Page").setView(find)
					.setPositiveButton("Find", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tabs.get(current).getWebView().findAllAsync(find.getText().toString());
						}
					}).show();
		} else if (title.equals("Share")) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, wv.url);
			startActivity(Intent.createChooser(share, "Share"));
		} else if (title.equals("My Account") && token.length() > 0) {
			newTab(UrlConstants.MYACCOUNT_URL, false);
		} else if (title.equals("Checkin") || title.equals("Bookmark this Page") || title.equals("My Account")) {
			new LoginSignupDialog(this).login_signup_prompt(false);
		} else if (title.equals("Bookmarks and History")) {
			startActivity(new Intent(this, BookmarksHistoryActivity.class));
		} else if (title.equals("Shop")) {
			startActivity(new Intent(this, ShopActivity.class));
		} else if (title.equals("Redeem")) {
			startActivity(new Intent(this, RedeemActivity.class));
		} else if (title.equals("Sweepstakes")) {
			startActivity(new Intent(this, SweepstakesActivity.class));
		} else if (title.equals("Settings")) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (title.equals("Help")) {
			startActivity(new Intent(this, HelpActivity.class));
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PerkWebView wv = (PerkWebView) view;
			wv.url = url;
			wv.isloading = true;
			wv.checkinState = false;
			showState();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			PerkWebView wv = (PerkWebView) view;
			wv.url = url;
			wv.isloading = false;
			// Private tabs and the default page leave no history
			if (!wv.isPrivateTab && !isPerkTab(wv)) {
				history.addHistoryItem(new HistoryItem(url, view.getTitle() == null ? "" : view.getTitle(),
						String.valueOf(System.currentTimeMillis())));
			}
			showState();
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			for (Card card : tabs) {
				if (card.getWebView() == view) {
					card.setTitle(title);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};
}

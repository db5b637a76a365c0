package com.obdarex.perkmobile;

import android.view.View;

import com.comscore.instrumentation.InstrumentedActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.obdarex.perkmobile.adapters.StackAdapter;

import java.util.ArrayList;
import java.util.List;

/** The browser screen (tabs, url bar, menu) and the app's shared state; skeleton for now. */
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
	public static String notificationMessgae;
	// Ad networks in the order they are tried ("fan", "admob", "aerserv")
	public static List<String> waterfallvalues = new ArrayList<String>();
	public static boolean IscheckedIn = false;
	public static boolean Menuwithperkapps = false;
	public static View checkin_earn;
	public static View menuslider;
	public static InterstitialAd mInterstitialAd;
	public static StackAdapter mAdapter;
}

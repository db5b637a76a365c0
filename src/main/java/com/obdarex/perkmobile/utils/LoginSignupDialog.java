/*
 * Builds and runs the sign-up and log-in dialog, with email and Facebook paths that end in the
 * same stored session. login_signup_prompt inflates a tabbed dialog and wires its fields and
 * buttons. Email actions start the emailSignUp or LogInWithEmail tasks, while Facebook actions go
 * through facebook_login_signup and getFBUserData to facebookSignUp or logInWithFacebook. Each
 * task posts a form body through the shared WebService, parses the JSON reply and, on success,
 * writes the tokens through Utils.editor, broadcasts PERK_USER_LOGGEDIN and starts the currency
 * and device tasks. The tasks and dialogs share instance fields such as pdia, progress and the
 * typed credentials, so a task reads whatever the latest click stored there.
 */
package com.obdarex.perkmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.constants.UrlConstants;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one Context, which must be an Activity because the prompt and the
 * Facebook calls cast m_context to Activity; the static fields below are shared by every instance.
 */
public class LoginSignupDialog {
    /**
     * Read once by login_signup_prompt: the value "login" opens the Log In tab and is then reset
     * to "", so any later prompt opens on Sign Up unless a caller sets it again.
     */
    public static String logintype = "";
    /**
     * Set to "SignUp" only by the Facebook button on the sign-up tab and cleared in getFBUserData,
     * so the Graph callback can tell a Facebook sign-up from a Facebook log-in.
     */
    public static String FBsignUpcheck = "";
    /**
     * Static, so the latest prompt's value is the one every instance and every pending task sees;
     * it picks in-dialog WebViews over new browser tabs for the legal links and is copied into
     * Utils.fromwalkthrough after a successful login.
     */
    public static boolean fromwalkthrough = false;
    /**
     * A single static CallbackManager, so Facebook results are delivered here only when the
     * hosting activity passes its activity results to this same object.
     */
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Shared progress dialog, replaced by each task's onPreExecute and by getFBUserData; the
     * Facebook tasks have no onPreExecute and dismiss the dialog that getFBUserData showed.
     */
    public ProgressDialog pdia;
    /**
     * Log-in input and Facebook identity, copied from the views or the login result on the UI
     * thread and read later by the background tasks when they build their request bodies.
     */
    String emailText, passwordText, FB_userID, FB_accessToken, FB_emailID;
    /**
     * Sent as device_type in every sign-up and token request made by this class.
     */
    String deviceType = "perk_aphone_browser";
    Context m_context;
    Dialog login_signup, forgot_password_dialog, terms_and_condition_dialog;
    private EditText edtEmail, edtPassword;
    /**
     * Static, so each new LoginSignupDialog replaces the WebService that running tasks of every
     * instance use.
     */
    private static WebService _webServices;
    // Facebook Login
    static List<String> permissions = Arrays.asList("email");
    AccessTokenTracker accesstokentracker;
    String signupEmailText, signupPasswordText;
    /**
     * Progress bar of whichever web dialog was opened last; PerkWebViewClient shows and hides this
     * field, not a bar tied to its own WebView.
     */
    ProgressBar progress;
    /**
     * Package info for this app, read once in the constructor to build the user agent suffix.
     */
    PackageInfo pInfo = null;
    private EditText signupEmail, signupPassword;
    /**
     * Suffix appended to each WebView's default user agent, made of a fixed label followed by the
     * app's versionName.
     */
    String app_user_agent;

    /**
     * Utils.sharedPreferences and Utils.editor are read by every task here, so the shared
     * preferences are initialised through Utils.setContext if no earlier caller has done so.
     */
    public LoginSignupDialog(Context context) {
        if (Utils.sharedPreferences == null) {
            Utils.setContext(context, false);
        }
        m_context = context;
        System.out.println("COntext Value " + m_context);
        _webServices = new WebService(context);
        try {
            pInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The leading space keeps the suffix apart from the WebView's default user agent when the
        // two strings are joined in the web dialogs.
        app_user_agent = " Perk Browser (PBAP)/" + pInfo.versionName;
    }

    /**
     * Builds a new dialog on every call, so the views, listeners and tab state come from scratch
     * each time; the error alerts in the tasks call this again to reopen the prompt after a failed
     * attempt.
     */
    public void login_signup_prompt(boolean isfromwalkthrough) {
        fromwalkthrough = isfromwalkthrough;
        // Each dialog in this class wraps m_context in the Holo Light theme, so the dialogs look
        // the same whatever theme the hosting activity uses.
        final ContextThemeWrapper newContext = new ContextThemeWrapper(m_context, android.R.style.Theme_Holo_Light);
        login_signup = new Dialog(newContext);
        login_signup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_signup.setContentView(R.layout.signup_login_prompt_dialog);
        TextView termsText = login_signup.findViewById(R.id.signup_TC_text);
        TextView termsLink = login_signup.findViewById(R.id.signup_TC_text1);
        TextView andText = login_signup.findViewById(R.id.signup_and_text);
        TextView privacyLink = login_signup.findViewById(R.id.signup_PP_text1);
        termsText.setText("Points are awarded when you confirm your email. By " +
                "signing up, you affirm that you are at least 13 years old and agree to our");
        termsLink.setText("Terms of Service");
        andText.setText(" and ");
        privacyLink.setText("Privacy Policy");
        // Opens the terms of service: during the walkthrough it shows them inside a WebView
        // dialog, otherwise it asks the launcher to open them in a new tab; both paths close the
        // prompt.
        termsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The web dialog is built on the current prompt's context and stored in
                // terms_and_condition_dialog, which the privacy link also reuses, so only the
                // latest one can be closed through the field.
                if (fromwalkthrough) {
                    final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                            m_context, android.R.style.Theme_Holo_Light);
                    terms_and_condition_dialog = new Dialog(newContext1);
                    terms_and_condition_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    terms_and_condition_dialog.setContentView(R.layout.terms_condition_dialog_layout);
                    final String url = UrlConstants.terms_and_conditions_url;
                    final WebView webview = terms_and_condition_dialog.findViewById(R
                            .id.terms_web);
                    // Assigning the shared progress field here is what lets PerkWebViewClient
                    // drive this dialog's progress bar while pages load.
                    progress = terms_and_condition_dialog.findViewById(R.id
                            .terms_progress);
                    ImageView webviewBack = terms_and_condition_dialog
                            .findViewById(R.id.webViewBack);
                    ImageView webviewForward = terms_and_condition_dialog.findViewById(
                            R.id.webViewForward);
                    Button close = terms_and_condition_dialog.findViewById(R
                            .id.terms_closeWebView);
                    // The client loads every followed link inside this WebView and toggles the
                    // progress bar; it is attached before loadUrl so that the first page already
                    // gets the progress handling.
                    webview.setWebViewClient(new PerkWebViewClient());
                    WebSettings webViewSettings = webview.getSettings();
                    webViewSettings.setBuiltInZoomControls(true);
                    webViewSettings.setDisplayZoomControls(false);
                    webViewSettings.setSupportZoom(true);
                    webViewSettings.setUseWideViewPort(true);
                    webViewSettings.setLoadWithOverviewMode(true);
                    webViewSettings.setDomStorageEnabled(true);
                    // Appends app_user_agent to the WebView's own default string, so a server can
                    // recognise pages requested from these dialogs.
                    webview.getSettings().setUserAgentString(webview.getSettings()
                            .getUserAgentString()
                            + app_user_agent);
                    webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.loadUrl(url);
                    // A view holds a single click listener, so the listener set on close a few
                    // lines below is the one that handles taps and dismisses the dialog.
                    close.setOnClickListener(this);
                    //Web view back
                    webviewBack.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View arg0) {
                            webview.goBack();
                        }
                    });
                    //Web view forward
                    webviewForward.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View arg0) {
                            webview.goForward();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            terms_and_condition_dialog.dismiss();
                        }

                    });
                    // The web dialog is shown before the prompt is dismissed; closing the web
                    // dialog does not bring the prompt back.
                    terms_and_condition_dialog.show();
                    login_signup.dismiss();
                } else {
                    // Outside the walkthrough the URL goes to the launcher as a
                    // PERK_CREATE_NEW_TAB broadcast with an open_url extra, and the launcher is
                    // left to open the tab.
                    Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
                    tabintent.putExtra("open_url", UrlConstants.terms_and_conditions_url);
                    m_context.sendBroadcast(tabintent);
                    login_signup.dismiss();
                }
            }
        });
        // Same flow as the terms link, with the privacy policy URL in both the walkthrough dialog
        // and the new-tab broadcast.
        privacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromwalkthrough) {
                    final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                            m_context, android.R.style.Theme_Holo_Light);
                    terms_and_condition_dialog = new Dialog(newContext1);
                    terms_and_condition_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    terms_and_condition_dialog.setContentView(R.layout.terms_condition_dialog_layout);
                    final String url = UrlConstants.privacy_policy_url;
                    final WebView webview = terms_and_condition_dialog.findViewById(R
                            .id.terms_web);
                    progress = terms_and_condition_dialog.findViewById(R.id
                            .terms_progress);
                    ImageView webviewBack = terms_and_condition_dialog
                            .findViewById(R.id.webViewBack);
                    ImageView webviewForward = terms_and_condition_dialog.findViewById(
                            R.id.webViewForward);
                    Button close = terms_and_condition_dialog.findViewById(R
                            .id.terms_closeWebView);
                    webview.setWebViewClient(new PerkWebViewClient());
                    WebSettings webViewSettings = webview.getSettings();
                    webViewSettings.setBuiltInZoomControls(true);
                    webViewSettings.setDisplayZoomControls(false);
                    webViewSettings.setSupportZoom(true);
                    webViewSettings.setUseWideViewPort(true);
                    webViewSettings.setLoadWithOverviewMode(true);
                    webViewSettings.setDomStorageEnabled(true);
                    webview.getSettings().setUserAgentString(webview.getSettings()
                            .getUserAgentString()
                            + app_user_agent);
                    webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.loadUrl(url);
                    close.setOnClickListener(this);
                    //Web view back
                    webviewBack.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View arg0) {
                            webview.goBack();
                        }
                    });
                    //Web view forward
                    webviewForward.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View arg0) {
                            webview.goForward();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            terms_and_condition_dialog.dismiss();
                        }

                    });
                    terms_and_condition_dialog.show();
                    login_signup.dismiss();
                } else {
                    Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
                    tabintent.putExtra("open_url", UrlConstants.privacy_policy_url);
                    m_context.sendBroadcast(tabintent);
                    login_signup.dismiss();
                }
            }
        });

        // setup must run before tabs are added because the TabHost is found in a layout rather
        // than hosted by a TabActivity.
        final TabHost tabs = login_signup.findViewById(android.R.id.tabhost);
        tabs.setup();
        tabs.setCurrentTab(0);
        // The tags Tab1 and Tab2 are used later by setCurrentTabByTag to pick the opening tab, so
        // renaming them means changing those calls too.
        TabHost.TabSpec signupTab = tabs.newTabSpec("Tab1");
        signupTab.setIndicator("SIGN UP");
        // scrollview
        signupTab.setContent(R.id.scrollView02);
        tabs.addTab(signupTab);
        TabHost.TabSpec loginTab = tabs.newTabSpec("Tab2");
        loginTab.setIndicator("LOG IN");
        // scrollview
        loginTab.setContent(R.id.scrollView01);
        tabs.addTab(loginTab);
        // A third tab whose content is the close layout; its indicator gets zero width below and
        // its click listener closes the dialog.
        TabHost.TabSpec closeTab = tabs.newTabSpec("Tab3");
        closeTab.setIndicator("X");
        closeTab.setContent(R.id.close_layout);
        tabs.addTab(closeTab);


        // Widths are raw pixel values on the tab indicator views, and the screen width checks
        // below may overwrite them.
        tabs.getTabWidget().getChildAt(0).getLayoutParams().width = 170;
        tabs.getTabWidget().getChildAt(1).getLayoutParams().width = 170;
        tabs.getTabWidget().getChildAt(2).getLayoutParams().width = 0;
        // The hidden third tab acts as the close button
        tabs.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard for both log-in fields before closing the dialog; edtEmail
                // and edtPassword are assigned later in this method, before any tap on this tab
                // can arrive.
                InputMethodManager imm = (InputMethodManager) m_context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                login_signup.dismiss();
            }
        });
        // Reads the display size through the activity's window manager, which is why the context
        // must be an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The layout checks below match exact pixel widths only; for example a 1080-pixel screen
        // matches none of them and takes the last branch with 160-pixel tabs.
        int width = dm.widthPixels;
        // On 480-pixel screens both tab pages are narrowed to 450 pixels, the tabs to 130 pixels,
        // and each highlight bar under the tabs to 195 by 10 pixels.
        if (width == 480) {
            ScrollView scroll1 = login_signup.findViewById(R.id.scrollView01);
            ScrollView scroll2 = login_signup.findViewById(R.id.scrollView02);
            scroll1.setLayoutParams(new FrameLayout.LayoutParams
                    (450, ViewGroup.LayoutParams.MATCH_PARENT));
            scroll2.setLayoutParams(new FrameLayout.LayoutParams
                    (450, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.getTabWidget().getChildAt(0).getLayoutParams().width = 130;
            tabs.getTabWidget().getChildAt(1).getLayoutParams().width = 130;
            tabs.getTabWidget().getChildAt(2).getLayoutParams().width = 0;
            LinearLayout llleft = login_signup.findViewById(R.id.tab_indicator_left);
            LinearLayout llright = login_signup.findViewById(R.id.tab_indicator_right);
            ViewGroup.LayoutParams params = llleft.getLayoutParams();
            params.height = 10;
            params.width = 195;
            ViewGroup.LayoutParams params1 = llright.getLayoutParams();
            params1.height = 10;
            params1.width = 195;
        } else if (width == 800) {
            // 800-pixel screens keep the default page sizes and only narrow the two visible tabs
            // to 120 pixels each.
            tabs.getTabWidget().getChildAt(0).getLayoutParams().width = 120;
            tabs.getTabWidget().getChildAt(1).getLayoutParams().width = 120;
            tabs.getTabWidget().getChildAt(2).getLayoutParams().width = 0;
        } else if (width == 720) {
            // 720-pixel screens keep the 170-pixel tabs and only size the highlight bars, with the
            // right bar five pixels wider than the left one.
            LinearLayout llleft = login_signup.findViewById(R.id.tab_indicator_left);
            LinearLayout llright = login_signup.findViewById(R.id.tab_indicator_right);
            ViewGroup.LayoutParams params = llleft.getLayoutParams();
            params.height = 10;
            params.width = 285;
            ViewGroup.LayoutParams params1 = llright.getLayoutParams();
            params1.height = 10;
            params1.width = 290;


        } else {
            // Any other width gets 160-pixel tabs, and the close tab stays at zero width.
            tabs.getTabWidget().getChildAt(0).getLayoutParams().width = 160;
            tabs.getTabWidget().getChildAt(1).getLayoutParams().width = 160;
            tabs.getTabWidget().getChildAt(2).getLayoutParams().width = 0;
        }

        // Opening on the Log In tab uses up the one-time "login" request, so the field is cleared
        // at once.
        if (logintype.equals("login")) {
            logintype = "";
            tabs.setCurrentTabByTag("Tab2");


            // for dismissing divider
            tabs.getTabWidget().setDividerDrawable(null);


            // for dismissing space between divider
            tabs.getTabWidget().setDividerPadding(-5);
            // The divider is cleared and then set again to the tabhost_divider drawable, so the
            // drawable set last is the one the tab strip shows.
            tabs.getTabWidget().setDividerDrawable(R.drawable.tabhost_divider);


            // The three bars under the tabs act as the selection marker: the one under the open
            // tab gets the highlight color and the others are set to black.
            final LinearLayout llleft = login_signup.findViewById(R.id.tab_indicator_left);
            final LinearLayout llright = login_signup.findViewById(R.id.tab_indicator_right);
            final LinearLayout lllast = login_signup.findViewById(R.id.tab_indicator_last);
            llleft.setBackgroundColor(Color.parseColor("#000000"));
            llright.setBackgroundColor(Color.parseColor("#45B5FF"));
            lllast.setBackgroundColor(Color.parseColor("#000000"));
            // Keeps the marker in step with the open tab: index 0 highlights the left bar and
            // index 1 the right bar; any other index leaves the bars unchanged.
            tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tabId) {
                    int i = tabs.getCurrentTab();
                    if (i == 0) {
                        llright.setBackgroundColor(Color.parseColor("#000000"));
                        llleft.setBackgroundColor(Color.parseColor("#45B5FF"));
                        lllast.setBackgroundColor(Color.parseColor("#000000"));
                    } else if (i == 1) {
                        llright.setBackgroundColor(Color.parseColor("#45B5FF"));
                        llleft.setBackgroundColor(Color.parseColor("#000000"));
                        lllast.setBackgroundColor(Color.parseColor("#000000"));
                    }
                }
            });

            // Every indicator, the hidden close tab included, gets a black background and white
            // title text, so the tab colours do not depend on the theme.
            for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
                tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK);
                TextView tv = tabs.getTabWidget().getChildAt(i)
                        .findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
            }
        } else {
            // Same styling as the log-in branch, but it opens on Sign Up with the left bar
            // highlighted.
            tabs.setCurrentTabByTag("Tab1");

            // for dismissing divider
            tabs.getTabWidget().setDividerDrawable(null);


            // for dismissing space between divider
            tabs.getTabWidget().setDividerPadding(-5);
            tabs.getTabWidget().setDividerDrawable(R.drawable.tabhost_divider);


            final LinearLayout llleft = login_signup.findViewById(R.id.tab_indicator_left);
            final LinearLayout llright = login_signup.findViewById(R.id.tab_indicator_right);
            final LinearLayout lllast = login_signup.findViewById(R.id.tab_indicator_last);
            llleft.setBackgroundColor(Color.parseColor("#45B5FF"));
            llright.setBackgroundColor(Color.parseColor("#000000"));
            lllast.setBackgroundColor(Color.parseColor("#000000"));
            tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tabId) {
                    int i = tabs.getCurrentTab();
                    if (i == 0) {
                        llright.setBackgroundColor(Color.parseColor("#000000"));
                        llleft.setBackgroundColor(Color.parseColor("#45B5FF"));
                        lllast.setBackgroundColor(Color.parseColor("#000000"));
                    } else if (i == 1) {
                        llright.setBackgroundColor(Color.parseColor("#45B5FF"));
                        llleft.setBackgroundColor(Color.parseColor("#000000"));
                        lllast.setBackgroundColor(Color.parseColor("#000000"));
                    }
                }
            });


            for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
                tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK);
                TextView tv = tabs.getTabWidget().getChildAt(i)
                        .findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
            }

        }
        // The dialog is shown before its remaining listeners are wired; the views already exist
        // from setContentView, so listeners set after show still work.
        login_signup.setCanceledOnTouchOutside(true);
        login_signup.show();
        // Facebook button click
        Button facebookSignup = login_signup.findViewById(R.id.facebookSignup);
        // Marks the Facebook flow as a sign-up before starting it, then closes the prompt; the
        // Facebook result arrives later through the callback manager.
        facebookSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FBsignUpcheck = "SignUp";
                facebook_login_signup();
                if (login_signup.isShowing()) {
                    login_signup.dismiss();
                }
            }
        });
        // Implementation for signup tab
        // Implemented the Roboto Fonts Face
        Typeface tf = Typeface.createFromAsset(m_context.getAssets(), "fonts/Roboto-Regular.ttf");
        // Fields of the sign-up tab; they share the Roboto typeface loaded from the app's assets,
        // and the log-in tab loads the same font again for its own fields.
        signupEmail = login_signup.findViewById(R.id.signup_email);
        signupPassword = login_signup.findViewById(R.id.password);
        signupEmail.setTypeface(tf);
        signupPassword.setTypeface(tf);
        // Prefills the sign-up email with Utils.getDefaultEmail, and the log-in tab is prefilled
        // the same way.
        String email = Utils.getDefaultEmail();
        signupEmail.setText(email);
        final Button btnClose_email = login_signup.findViewById(R.id.btnClose_email);
        btnClose_email.setVisibility(View.VISIBLE);
        // Touching the clear button empties the email field and hides the button; setText("")
        // first fires onTextChanged, which shows the button, and then this line hides it, so the
        // button ends up hidden.
        btnClose_email.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                signupEmail.setText("");
                btnClose_email.setVisibility(View.GONE);
                return false;
            }
        });
        // Returning false lets the field handle the touch normally, so focus and the cursor still
        // work.
        signupPassword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent argb) {
                return false;
            }
        });
        // Any change to the email text shows the clear button again, so it comes back as soon as
        // the user types after clearing.
        signupEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                btnClose_email.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Lets the keyboard submit the sign-up form with the same checks as the Create Account
        // button below.
        signupPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key event or the IME Done action; with a null
                // event only the Done action counts.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (Utils.isNetworkAvailableWithoutMessage()) {
                        signupEmailText = signupEmail.getText().toString();
                        signupPasswordText = signupPassword.getText().toString();
                        // Checks run in order: empty fields, then a password shorter than 6
                        // characters, then the email format; for example a 5-character password
                        // shows the length alert even if the email is also malformed.
                        if (signupEmailText.equals("") | signupPasswordText.equals("")) {
                            if (signupEmailText.length() == 0) {

                                signupEmail.setError("Enter Email ID");
                            }
                            if (signupPasswordText.length() == 0) {
                                signupPassword.setError("Enter Password");
                            }
                        } else if (signupPasswordText.length() < 6) {

                            // Validation alerts use the same themed wrapper as the other dialogs
                            // and are only closed by their OK button.
                            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                    m_context, android.R.style.Theme_Holo_Light);
                            final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                            alertDialog.setTitle("Invalid Input");
                            alertDialog.setMessage("The Password field must be at least 6 characters in length.");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();

                        } else if (Utils.isEmailValid(signupEmailText)) {
                            // Only input that passed every check gets here; the keyboard is hidden
                            // for both fields before the request starts.
                            InputMethodManager imm = (InputMethodManager) m_context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(signupEmail.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(signupPassword.getWindowToken(), 0);
                            // The task runs first and the prompt is dismissed right after; the
                            // task's error alerts can reopen the prompt later through
                            // login_signup_prompt.
                            new emailSignUp().execute();
                            login_signup.dismiss();
                        } else {

                            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                    m_context, android.R.style.Theme_Holo_Light);
                            final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                            alertDialog.setTitle("Invalid Email ID");
                            alertDialog
                                    .setMessage("Please use a valid Email ID for Sign Up!");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        Toast.makeText(m_context,
                                "You don't have active data connection.", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
        // Email SIGNUP BUTTON
        Button emailSignup = login_signup.findViewById(R.id.create_account);
        // Same checks and outcome as the keyboard Done action, started from the Create Account
        // button.
        emailSignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (Utils.isNetworkAvailableWithoutMessage()) {
                    signupEmailText = signupEmail.getText().toString();
                    signupPasswordText = signupPassword.getText().toString();
                    if (signupEmailText.equals("") | signupPasswordText.equals("")) {
                        if (signupEmailText.length() == 0) {
                            signupEmail.setError("Enter Email ID");
                        }
                        if (signupPasswordText.length() == 0) {
                            signupPassword.setError("Enter Password");
                        }
                    } else if (signupPasswordText.length() < 6) {
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Invalid Input");
                        alertDialog.setMessage("The Password field must be at least 6 characters in length.");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } else if (Utils.isEmailValid(signupEmailText)) {
                        InputMethodManager imm = (InputMethodManager) m_context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(signupEmail.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(signupPassword.getWindowToken(), 0);
                        new emailSignUp().execute();
                        login_signup.dismiss();
                    } else {
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);

                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Invalid Email ID");
                        alertDialog
                                .setMessage("Please use a valid Email ID for Sign Up!");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    }
                } else {

                    Toast.makeText(m_context, "You don't have active data connection.", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        // FB LOGIN BUTTON
        Button facebookLogin = login_signup.findViewById(R.id.facebookLogin);
        // Starts the Facebook flow without setting FBsignUpcheck, so getFBUserData treats the
        // result as a log-in unless the sign-up button set the flag earlier.
        facebookLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                facebook_login_signup();
                if (login_signup.isShowing()) {
                    login_signup.dismiss();
                }
            }
        });
        // Implementation for login tab
        // Implemented the Roboto Fonts Face
        Typeface tf1 = Typeface.createFromAsset(m_context.getAssets(), "fonts/Roboto-Regular.ttf");
        // Fields of the log-in tab, also used by the close tab to hide the keyboard.
        edtEmail = login_signup.findViewById(R.id.loginEmail);
        edtPassword = login_signup.findViewById(R.id.loginPassword);
        edtEmail.setTypeface(tf1);
        edtPassword.setTypeface(tf1);
        String email_login = Utils.getDefaultEmail();
        edtEmail.setText(email_login);
        final Button btnClose_loginemail = login_signup.findViewById(R.id.btnClose_loginemail);
        btnClose_loginemail.setVisibility(View.VISIBLE);
        // Works like the sign-up clear button: the text is emptied, onTextChanged shows the
        // button, and this handler then hides it.
        btnClose_loginemail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                edtEmail.setText("");
                btnClose_loginemail.setVisibility(View.GONE);
                return false;
            }
        });
        edtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                btnClose_loginemail.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        edtPassword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {


                return false;
            }
        });

        // Opens the forgot-password page in its own WebView dialog and closes the prompt; the page
        // can close this dialog again through a custom URL scheme handled in PerkWebViewClient.
        final Button forgotPwd = login_signup.findViewById(R.id.forgot_password);
        forgotPwd.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                        m_context, android.R.style.Theme_Holo_Light);
                forgot_password_dialog = new Dialog(newContext1);
                forgot_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                forgot_password_dialog.setContentView(R.layout.forgot_password_dialog);
                final String url = UrlConstants.forgot_password;
                final WebView webview = forgot_password_dialog.findViewById(R.id.fp_web);
                progress = forgot_password_dialog.findViewById(R.id
                        .fp_progress);
                Button close = forgot_password_dialog.findViewById(R
                        .id.fp_closeWebView);
                // Web view loading
                webview.getSettings().setJavaScriptEnabled(true);

                WebSettings webViewSettings = webview.getSettings();
                webViewSettings.setBuiltInZoomControls(true);
                webViewSettings.setDisplayZoomControls(false);
                webViewSettings.setSupportZoom(true);
                webViewSettings.setUseWideViewPort(true);
                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setDomStorageEnabled(true);
                webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.getSettings().setUserAgentString(webview.getSettings()
                        .getUserAgentString()
                        + app_user_agent);
                // The client is attached just before loadUrl so the progress bar and the custom
                // scheme check apply from the first page.
                webview.setWebViewClient(new PerkWebViewClient());
                webview.loadUrl(url);
                // The listener set on the next line replaces this one, so a tap on close dismisses
                // forgot_password_dialog.
                close.setOnClickListener(this);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forgot_password_dialog.dismiss();
                    }
                });
                forgot_password_dialog.show();
                // As with the legal pages, the prompt is not reopened when this dialog closes.
                login_signup.dismiss();
            }
        });
        // Keyboard submit for the log-in tab, with the same checks as the Log In button.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (Utils.isNetworkAvailableWithoutMessage()) {
                        emailText = edtEmail.getText().toString();
                        passwordText = edtPassword.getText().toString();
                        // Log-in checks only for empty fields and email format; unlike sign-up
                        // there is no minimum password length, so a 3-character password is sent
                        // to the server.
                        if (emailText.equals("") | passwordText.equals("")) {
                            // The empty checks use the EditText's own text length, which matches
                            // the strings just read from the same views.
                            if (edtEmail.length() == 0) {

                                edtEmail.setError("Enter Email ID");
                            }
                            if (edtPassword.length() == 0) {
                                edtPassword.setError("Enter Password");
                            }
                        } else if (Utils.isEmailValid(emailText)) {
                            InputMethodManager imm = (InputMethodManager) m_context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                            new LogInWithEmail().execute();
                            login_signup.dismiss();
                        } else {
                            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                    m_context, android.R.style.Theme_Holo_Light);
                            final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                            alertDialog.setTitle("Invalid Email ID");
                            alertDialog.setMessage("Please use a valid Email ID for Log In!");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        Toast.makeText(m_context,
                                "You don't have active data connection.", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
                return false;
            }
        });


        // Email Login BUTTON
        Button emailLogin = login_signup.findViewById(R.id.loginBtn);
        // Log In button path, the same as the keyboard Done action above.
        emailLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Utils.isNetworkAvailableWithoutMessage()) {
                    emailText = edtEmail.getText().toString();
                    passwordText = edtPassword.getText().toString();
                    if (emailText.equals("") | passwordText.equals("")) {
                        if (edtEmail.length() == 0) {

                            edtEmail.setError("Enter Email ID");
                        }
                        if (edtPassword.length() == 0) {
                            edtPassword.setError("Enter Password");
                        }
                    } else if (Utils.isEmailValid(emailText)) {
                        InputMethodManager imm = (InputMethodManager) m_context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                        new LogInWithEmail().execute();
                        login_signup.dismiss();
                    } else {
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Invalid Email ID");
                        alertDialog.setMessage("Please use a valid Email ID for Log In!");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } else {


                    Toast.makeText(m_context, "You don't have active data connection.", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

    }


    /**
     * Email sign-up task: shows pdia, posts the registration form in the background, then handles
     * the JSON reply on the UI thread.
     */
    private class emailSignUp extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                    m_context, android.R.style.Theme_Holo_Light);
            // pdia is made non-cancelable and ignores outside taps, so it stays up until
            // onPostExecute dismisses it.
            pdia = new ProgressDialog(newContext1);
            pdia.setMessage("Setting up an account for you!");
            pdia.setCanceledOnTouchOutside(false);
            pdia.setCancelable(false);

            pdia.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            String response;
            try {


                response = _webServices.getAPIResponse(UrlConstants.register_url,
                        "type=email&password=" +
                                URLEncoder.encode(signupPasswordText) + "&email="
                                + URLEncoder.encode(signupEmailText) +
                                "&client_secret=YOUR_CLIENT_SECRET&client_id=YOUR_CLIENT_ID&device_type="
                                + deviceType + "&device_id="
                                + Utils.sharedPreferences.getString("uuid", ""), true);
            } catch (Exception e) {
                // Any failure in the call leaves an empty response, which JSONObject cannot parse,
                // so onPostExecute falls into its JSONException branch.
                e.printStackTrace();
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Connectivity is checked again when the reply arrives; if the device is offline at
            // that moment the reply is ignored and only the offline toast is shown.
            if (Utils.isNetworkAvailableWithoutMessage()) {

                try {
                    // Replies are checked in order: an "error" key, then a "status" equal to
                    // "error" ignoring case, and otherwise a success reply carrying the tokens.
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {


                        // A duplicate email gets its own alert; tapping OK may reopen the prompt
                        // so the user can switch to logging in.
                        if (jObject.getString("error").equals("Email already exists")) {
                            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                    m_context, android.R.style.Theme_Holo_Light);
                            final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                            alertDialog.setTitle("Already Registered");
                            alertDialog
                                    .setMessage("You are already registered with us. Please try Logging with us!");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                            // When OK is tapped, pdia was already dismissed and
                                            // login_signup was closed when the task started, so
                                            // the first two checks fail and the prompt reopens
                                            // only if Utils.currencyExecuting is false.
                                            if (login_signup == null || (!login_signup.isShowing() && pdia == null) ||
                                                    (!pdia.isShowing() && !Utils.currencyExecuting)) {
                                                login_signup_prompt(fromwalkthrough);
                                            }
                                        }
                                    });
                            alertDialog.show();
                            if (pdia != null) {
                                pdia.dismiss();
                            }
                        } else {
                            // Any other error string is compared with two known values, and each
                            // match shows an invalid-email alert; any other string shows nothing
                            // and leaves pdia up.
                            String emailValidation = jObject.getString("error");
                            if (emailValidation.equals("Not a valid email address")) {
                                final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                        m_context, android.R.style.Theme_Holo_Light);
                                final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                                alertDialog.setTitle("Invalid Email ID");
                                alertDialog.setMessage("Please use a valid Email ID for Sign Up!");
                                alertDialog.setButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                                if (pdia != null) {
                                    pdia.dismiss();
                                }
                            }
                            // For invalid_request the message shown is the reply's
                            // error_description, or the default sign-up text when that key is
                            // missing or empty; the userMessage and message checks do not change
                            // it.
                            if (emailValidation.equals("invalid_request")) {
                                String errordesc = "";
                                if (errordesc.length() == 0 && jObject.has("userMessage")) {
                                }
                                if (jObject.optString("userMessage").length() == 0 && jObject.has("message")) {
                                }
                                if (jObject.optString("message").length() == 0 && jObject.has("error_description")) {
                                }
                                // optString returns "" for a missing key, so a reply without
                                // error_description ends up with the default message on the next
                                // line.
                                errordesc = jObject.optString("error_description");
                                if (errordesc.length() == 0) {
                                    errordesc = "Please use a valid Email ID for Sign Up!";
                                }
                                final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                        m_context, android.R.style.Theme_Holo_Light);
                                final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                                alertDialog.setTitle("Invalid Email ID");
                                if (errordesc.length() > 0) {
                                    alertDialog.setMessage(errordesc);
                                } else {
                                    alertDialog.setMessage("Please use a valid Email ID for Sign Up!");
                                }
                                alertDialog.setButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                                if (pdia != null) {
                                    pdia.dismiss();
                                }
                            }
                        }
                    } else if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
                        // A status-error reply must carry a "message" key, which becomes the alert
                        // text; without it getString throws and the generic server toast is shown
                        // instead.
                        String emailerrormessage = jObject.getString("message");
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Invalid Email ID");
                        alertDialog.setMessage(emailerrormessage);
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        if (login_signup == null || (!login_signup.isShowing() && pdia == null) ||
                                                (!pdia.isShowing() && !Utils.currencyExecuting)) {
                                            login_signup_prompt(fromwalkthrough);
                                        }
                                    }
                                });
                        alertDialog.show();
                        if (pdia != null) {
                            pdia.dismiss();
                        }
                    } else {
                        // A success reply must hold access_token, user_id and refresh_token; if
                        // any is missing getString throws before anything is stored, so the
                        // preferences are never half written.
                        String accessJson = jObject.getString
                                ("access_token");
                        String userIDJson = jObject.getString
                                ("user_id");
                        String refreshTokenJson = jObject.getString("refresh_token");
                        // The stored keys mark the session as an email login and keep the sign-up
                        // email, user id and both tokens for the rest of the app.
                        Utils.editor.putString("loginCheck", "usingEmail");
                        Utils.editor.putString("prefEmailId", signupEmailText);
                        Utils.editor.putString("prefUserId", userIDJson);
                        Utils.editor.putString("prefAccess_token", accessJson);
                        Utils.editor.putString("prefRefreshAccess_token", refreshTokenJson);
                        // commit writes synchronously, so the preferences hold the tokens before
                        // the login broadcast goes out below.
                        Utils.editor.commit();

                        // Closes the prompt again in case it was reopened while the request ran;
                        // dismissing a dialog that is not showing does nothing.
                        login_signup.dismiss();
                        Toast.makeText(m_context, "Succesfully authenticated!", Toast.LENGTH_SHORT)
                                .show();
                        login_signup.dismiss();
                        if (pdia != null) {
                            pdia.dismiss();
                        }
                        // The thank-you alert only informs; its OK button closes it without
                        // opening the prompt again.
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Thanks for Signing Up!");
                        alertDialog
                                .setMessage("Don't forget to confirm your email to unlock your points.");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();

                                    }
                                });
                        alertDialog.show();
                        // Copies this prompt's walkthrough flag to Utils and records the
                        // walkthrough as done, committed before the broadcast so receivers see it.
                        Utils.fromwalkthrough = fromwalkthrough;
                        Utils.editor.putBoolean("walkthrough", true);
                        Utils.editor.commit();
                        // Tells the launcher that a user is now logged in; the launcher decides
                        // what to refresh.
                        Intent userloggedintent = new Intent(MobileLauncherActivity.PERK_USER_LOGGEDIN);
                        m_context.sendBroadcast(userloggedintent);
                        // Starts the currency fetch and the device assignment after the session is
                        // stored, since both run separately and can read the new tokens.
                        new Utils.GetCurrency().execute();
                        new Utils.AssignUserDevice().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a failed request ("") or a reply without the expected keys
                    Toast.makeText(m_context, "Server is not responding. Please try again after sometime!",
                            Toast.LENGTH_LONG).show();
                    if (pdia != null) {
                        pdia.dismiss();
                    }
                }


            } else {
                // Offline when the reply arrives: the reply is dropped and the progress dialog is
                // closed.
                Toast.makeText(m_context, "You don't have active data connection.", Toast.LENGTH_LONG)
                        .show();
                if (pdia != null) {
                    pdia.dismiss();
                }
            }
        }
    }

    /**
     * Email log-in task: same structure as emailSignUp but posts a password grant to the token URL
     * and shows different alerts.
     */
    private class LogInWithEmail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                    m_context, android.R.style.Theme_Holo_Light);
            pdia = new ProgressDialog(newContext1);
            pdia.setMessage("Logging you in!");
            pdia.setCanceledOnTouchOutside(false);
            pdia.setCancelable(false);

            pdia.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            String response = "";
            try {


                // The body is a password grant with the URL-encoded email as username, the client
                // fields, type=email (sent twice) and the same device fields as sign-up.
                response = _webServices.getAPIResponse(UrlConstants.auth_token_url,
                        "grant_type=password&username=" + URLEncoder.encode(emailText) +
                                "&password=" + URLEncoder.encode(passwordText) +
                                "&type=email&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&type=email" +
                                "&device_type=" + deviceType +
                                "&device_id=" + Utils.sharedPreferences.getString("uuid", ""), true);
            } catch (Exception e) {
            }
            // The empty catch leaves response as "", so a failed call also ends in the generic
            // server toast through the JSONException in onPostExecute.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Utils.isNetworkAvailableWithoutMessage()) {

                try {
                    JSONObject jObject = new JSONObject(result);
                    // status stays "" when the key is missing, so a reply without "status" skips
                    // the first branch and goes to the "error" key check.
                    String status = "";
                    if (jObject.has("status")) {
                        status = jObject.getString("status");
                    }
                    // A status of "error" in any case shows the server's "message" text as an
                    // alert.
                    if (status != null && status.length() > 0 && status.equalsIgnoreCase("error")) {
                        String err_message = jObject.getString("message");
                        final ContextThemeWrapper newContext = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();

                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage(err_message);
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        // Unlike the sign-up version, this check does not look at
                                        // Utils.currencyExecuting, so once pdia is hidden the
                                        // prompt reopens whenever OK is tapped.
                                        if (login_signup == null || (!login_signup.isShowing() && pdia == null) ||
                                                !pdia.isShowing()) {
                                            login_signup_prompt(fromwalkthrough);
                                        }


                                    }
                                });
                        alertDialog.show();
                        if (pdia != null) {

                            pdia.dismiss();
                        }

                    } else if (jObject.has("error")) {
                        // Any reply with an "error" key is shown as a credentials mismatch,
                        // whatever the error says.
                        final ContextThemeWrapper newContext1 = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext1).create();

                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage("Username and password do not match!");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        if (login_signup == null || (!login_signup.isShowing() && pdia == null) ||
                                                (!pdia.isShowing() && !Utils.currencyExecuting)) {
                                            login_signup_prompt(fromwalkthrough);
                                        }
                                    }
                                });
                        alertDialog.show();
                        if (pdia != null) {

                            pdia.dismiss();
                        }
                    } else {
                        // Stores the session just as sign-up does, but keeps the email typed on
                        // the log-in tab.
                        String accessJson = jObject.getString
                                ("access_token");
                        String userIDJson = jObject.getString
                                ("user_id");
                        String refreshTokenJson = jObject.getString("refresh_token");
                        Utils.editor.putString("loginCheck", "usingEmail");
                        Utils.editor.putString("prefEmailId", emailText);
                        Utils.editor.putString("prefUserId", userIDJson);
                        Utils.editor.putString("prefAccess_token", accessJson);
                        Utils.editor.putString("prefRefreshAccess_token", refreshTokenJson);
                        Utils.editor.commit();
                        login_signup.dismiss();
                        Toast.makeText(m_context, "Succesfully authenticated!", Toast.LENGTH_SHORT)
                                .show();
                        Utils.fromwalkthrough = fromwalkthrough;
                        Utils.editor.putBoolean("walkthrough", true);
                        Utils.editor.commit();
                        Intent userloggedintent = new Intent(MobileLauncherActivity.PERK_USER_LOGGEDIN);
                        m_context.sendBroadcast(userloggedintent);
                        new Utils.GetCurrency().execute();
                        new Utils.AssignUserDevice().execute();
                        // pdia is closed only after the broadcast and the follow-up tasks are
                        // started.
                        if (pdia != null) {
                            pdia.dismiss();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a failed request ("") or a reply without the expected keys
                    Toast.makeText(m_context, "Server is not responding. Please try again after sometime!",
                            Toast.LENGTH_LONG).show();
                    if (pdia != null) {
                        pdia.dismiss();
                    }
                }
            } else {
                Toast.makeText(m_context,
                        "You don't have active data connection.", Toast.LENGTH_LONG).show();
                if (pdia != null) {
                    pdia.dismiss();
                }

            }
        }
    }

    /**
     * Starts Facebook login asking for email, then registers the result callback on the shared
     * callbackManager; the result arrives later, so the order of the two calls does not lose it.
     */
    public void facebook_login_signup() {

        LoginManager.getInstance().logInWithReadPermissions(
                (Activity) m_context,
                Arrays.asList("email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("xyz", "FB Login success");
                        if (loginResult.getAccessToken() != null) {
                            Log.d("xyz", "acess token is not null");
                            // If the user declined the email permission, login is started again
                            // asking for it; the same callback handles the new result.
                            if (loginResult.getAccessToken().getDeclinedPermissions().contains("email")) {
                                // Ask again when the email permission was declined
                                LoginManager.getInstance().logInWithReadPermissions((Activity) m_context,
                                        Arrays.asList("email"));
                            } else {
                                Log.d("xyz", "ELSE BLOCK LOGIN ACESS TOKEN IS NULL");
                                // Email was granted, so the Graph request for the user's email
                                // runs next, and it then starts the sign-up or log-in task.
                                getFBUserData(loginResult);
                            }
                        }
                    }

                    // A cancelled Facebook login does nothing, and the prompt was already
                    // dismissed by the button that started it.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("xyz", "FACEBOOK EXCEPTION ERROR" + error.toString());
                        // On an authorization failure with a current token present, the SDK
                        // session is logged out so the next attempt starts fresh.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
    }

    /**
     * Shows pdia, copies the token and user id from the login result, then asks the Graph API for
     * the email; pdia stays up until the chosen task's onPostExecute dismisses it.
     */
    public void getFBUserData(final LoginResult loginResult) {
        final ContextThemeWrapper newContext = new ContextThemeWrapper(m_context,
                android.R.style.Theme_Holo_Light);
        pdia = new ProgressDialog(newContext);
        pdia.setMessage("Loading... Please Wait...");
        pdia.setCanceledOnTouchOutside(false);
        pdia.setCancelable(false);
        pdia.show();
        // Both values are copied to fields because the background tasks build their request bodies
        // from these fields.
        FB_accessToken = loginResult.getAccessToken().getToken();
        FB_userID = loginResult.getAccessToken().getUserId();
        Log.d("bROWASER", FB_userID);
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        try {
                            // If the Graph reply is null or has no email, the exception is caught
                            // and FB_emailID keeps its earlier value, null on a fresh instance.
                            FB_emailID = object.getString("email");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The sign-up flag is used once and cleared, so a later Facebook login
                        // from the same instance goes to the log-in task unless the sign-up button
                        // sets it again.
                        if (FBsignUpcheck.equals("SignUp")) {
                            FBsignUpcheck = "";
                            new facebookSignUp().execute();
                        } else {
                            new logInWithFacebook().execute();
                        }
                    }
                });
        // Asks only for the email field, the one value the callback reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Facebook sign-up task: posts the Facebook user id and token to the register URL and stores
     * the session on success; it has no onPreExecute and relies on the pdia shown by
     * getFBUserData.
     */
    private class facebookSignUp extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg) {
            String response;
            try {
                // The Facebook id and token are added to the body without URL encoding, next to
                // the client and device fields.
                response = _webServices.getAPIResponse(UrlConstants.register_url,
                        "type=facebook&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET" +
                                "&fb_user_id=" + FB_userID +
                                "&access_token=" + FB_accessToken + "&device_type="
                                + deviceType + "&device_id=" + Utils.sharedPreferences.getString("uuid", ""), true);
            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Utils.isNetworkAvailableWithoutMessage()) {

                try {

                    // pdia is dismissed before parsing, so it is already hidden whichever branch
                    // runs below.
                    if (pdia != null) {
                        pdia.dismiss();
                    }
                    JSONObject jObject = new JSONObject(result);
                    String status = "";
                    if (jObject.has("status")) {
                        status = jObject.getString("status");
                    }
                    // A status of "error" in any case shows the server's message and offers the
                    // prompt again.
                    if (status != null && status.length() > 0 && status.equalsIgnoreCase("error")) {
                        String err_message = jObject.getString("message");
                        final ContextThemeWrapper newContext = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();

                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage(err_message);
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        // pdia was dismissed at the start of onPostExecute, so
                                        // this check holds and tapping OK reopens the prompt.
                                        if (pdia == null || !pdia.isShowing()) {
                                            login_signup_prompt(fromwalkthrough);
                                        }

                                    }
                                });
                        alertDialog.show();

                    } else if (jObject.has("error")) {
                        // This alert uses m_context without the Holo wrapper, so it takes the
                        // activity's own theme, and its OK button only closes it.
                        final AlertDialog alertDialog = new AlertDialog.Builder(m_context).create();

                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage("Username and password do not match!");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();

                                    }
                                });
                        alertDialog.show();
                    } else {
                        // Success stores the session as a Facebook login, with the email from the
                        // Graph request as prefEmailId.
                        String accessJson = jObject.getString
                                ("access_token");
                        String userIDJson = jObject.getString
                                ("user_id");
                        String refreshTokenJson = jObject.getString("refresh_token");
                        Utils.editor.putString("loginCheck", "usingFacebook");
                        Utils.editor.putString("prefEmailId", FB_emailID);
                        Utils.editor.putString("prefUserId", userIDJson);
                        Utils.editor.putString("prefAccess_token", accessJson);
                        Utils.editor.putString("prefRefreshAccess_token", refreshTokenJson);
                        Utils.editor.commit();
                        // existing_user set to true means the Facebook account was already
                        // registered, so the toast says authenticated instead of registered; a
                        // missing key counts as a new user.
                        if (jObject.has("existing_user") && jObject.getBoolean("existing_user")) {
                            Toast.makeText(m_context, "Succesfully authenticated!.", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(m_context, "You are registered successfully.", Toast.LENGTH_LONG)
                                    .show();
                        }
                        Utils.fromwalkthrough = fromwalkthrough;
                        Utils.editor.putBoolean("walkthrough", true);
                        Utils.editor.commit();
                        Intent userloggedintent = new Intent(MobileLauncherActivity.PERK_USER_LOGGEDIN);
                        m_context.sendBroadcast(userloggedintent);
                        new Utils.GetCurrency().execute();
                        new Utils.AssignUserDevice().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a failed request ("") or a reply without the expected keys
                    Toast.makeText(m_context, "Server is not responding. Please try again after sometime!",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(m_context,
                        "You don't have active data connection.", Toast.LENGTH_LONG).show();
                pdia.dismiss();

            }
        }
    }

    /**
     * Facebook log-in task: posts a facebook grant to the token URL and handles the reply the same
     * way facebookSignUp does.
     */
    private class logInWithFacebook extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg) {
            String response;
            try {
                // Same fields as the Facebook sign-up body, sent as a grant_type=facebook request
                // to the token URL.
                response = _webServices.getAPIResponse(UrlConstants.auth_token_url,
                        "grant_type=facebook&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET" +
                                "&fb_user_id=" + FB_userID +
                                "&access_token=" + FB_accessToken +
                                "&device_type=" + deviceType +
                                "&device_id=" + Utils.sharedPreferences.getString("uuid", ""), true);
            } catch (Exception e) {
                response = "";
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Utils.isNetworkAvailableWithoutMessage()) {

                try {

                    // The progress dialog from getFBUserData is closed before parsing, so the
                    // alerts below appear without it.
                    if (pdia != null) {
                        pdia.dismiss();
                    }
                    JSONObject jObject = new JSONObject(result);
                    String status = "";
                    if (jObject.has("status")) {
                        status = jObject.getString("status");
                    }
                    if (status != null && status.length() > 0 && status.equalsIgnoreCase("error")) {
                        String err_message = jObject.getString("message");
                        final ContextThemeWrapper newContext = new ContextThemeWrapper(
                                m_context, android.R.style.Theme_Holo_Light);
                        final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();

                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage(err_message);
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();

                                        // pdia is already hidden here, so tapping OK reopens the
                                        // prompt for another try.
                                        if (pdia == null || !pdia.isShowing()) {
                                            login_signup_prompt(fromwalkthrough);
                                        }
                                    }
                                });
                        alertDialog.show();

                    } else if (jObject.has("error")) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                m_context).create();
                        alertDialog.setTitle("Invalid Access!");
                        alertDialog.setMessage("Username and password do not match!");
                        alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();

                                    }
                                });
                        alertDialog.show();
                    } else {
                        // The three token keys must all be present; a missing one throws before
                        // any preference is written.
                        String accessJson = jObject.getString
                                ("access_token");
                        String userIDJson = jObject.getString
                                ("user_id");
                        String refreshTokenJson = jObject.getString("refresh_token");
                        Utils.editor.putString("loginCheck", "usingFacebook");
                        Utils.editor.putString("prefEmailId", FB_emailID);
                        Utils.editor.putString("prefUserId", userIDJson);
                        Utils.editor.putString("prefAccess_token", accessJson);
                        Utils.editor.putString("prefRefreshAccess_token", refreshTokenJson);
                        // Here the walkthrough flag and the session keys go out in one commit,
                        // still before the login broadcast.
                        Utils.fromwalkthrough = fromwalkthrough;
                        Utils.editor.putBoolean("walkthrough", true);
                        Utils.editor.commit();
                        Toast.makeText(m_context, "Succesfully authenticated!", Toast.LENGTH_SHORT)
                                .show();
                        Intent userloggedintent = new Intent(MobileLauncherActivity.PERK_USER_LOGGEDIN);
                        m_context.sendBroadcast(userloggedintent);
                        new Utils.GetCurrency().execute();
                        new Utils.AssignUserDevice().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a failed request ("") or a reply without the expected keys
                    Toast.makeText(m_context, "Server is not responding. Please try again after sometime!",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(m_context, "You don't have active data connection.", Toast.LENGTH_LONG)
                        .show();
                pdia.dismiss();
            }
        }
    }

    /**
     * WebViewClient shared by the terms, privacy and forgot-password dialogs; it keeps navigation
     * inside the WebView and drives the shared progress field.
     */
    private class PerkWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // progress may be null or belong to another dialog, and any exception from
                // touching it is ignored so page loading goes on.
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                progress.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            super.onPageFinished(view, url);
        }

        /**
         * Leaves SSL errors to the default WebViewClient handling, which cancels the load.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Clears the cache and loads each followed link in this same WebView, then shows the
            // progress bar until onPageFinished hides it.
            view.clearCache(true);
            view.loadUrl(url);
            try {
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
            // Custom scheme sent by the forgot password page to close the dialog
            if (url.equalsIgnoreCase("forgetpasswdcancel://")) {
                forgot_password_dialog.dismiss();
            }
            // Returning true tells the WebView that this method handled the URL, since it already
            // called loadUrl itself.
            return true;
        }
    }
}

/*
 * Runs the check-in screen for the page the launcher passed in: it shows the page's title and link
 * and offers Facebook, Twitter and email sharing. A check-in tap resets waterfallIndex and calls waterfallinit,
 * which walks the ad list in MobileLauncherActivity.waterfallvalues. waterfallinit either loads a
 * Facebook interstitial here or hands off to the AerServ or AdMob activity and finishes. A failed
 * Facebook load goes to loadInterstitialAd's error path, which tries the entry at waterfallIndex next. When the
 * interstitial is dismissed, or the list runs out, CheckinUrl posts the check-in on a background
 * task and onPostExecute credits the awarded points.
 */
package com.obdarex.perkmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.Card;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;
import com.obdarex.perkmobile.waterfallads.Admobads;
import com.obdarex.perkmobile.waterfallads.Aerservads;
import com.obdarex.perkmobile.waterfallads.Facebookinterstitial;
import com.jalsafen.perkalytics.Perkalytics;
import com.jalsafen.perksecurity.PerkSecurity;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Checkin extends InstrumentedActivity{

    /**
     * Filled from the launching intent's extras in onCreate and read later by the share handlers
     * and by CheckInUrl's request body; being static, they keep the last values set by any
     * instance.
     */
    public static String url_title, url_link,
            Accesstoken, ActiveTaburl, uuid;
    WebView web;
    Bitmap bitmap;
    TextView showtext, thumbnailtext;
    MobileLauncherActivity mobilel;
    static URL imageUrl;
    private String body;
    /**
     * True when the launcher reports this page as already checked in; a tap then only shows a
     * toast.
     */
    boolean Ischeckedin;
    ImageButton checkin, fb_share, tw_share, mail_share;
    ProgressDialog pDialog;
    Button back;
    /**
     * Stops a second tap on the same screen from starting the waterfall twice.
     */
    private boolean clickedonce = false;
    Checkin check;
    InterstitialAd mInterstitialAd1;
    Card card = new Card("New");
    private WebService webServices;
    /**
     * True when the first waterfall entry is the Facebook network; sent with the inventory event.
     */
    private static  boolean isprimary = true;
    private static boolean oncheckinclicked  = false;
    /**
     * Sent as ad_filled in the check-in request. It is set true when the Facebook interstitial is
     * displayed and false when every waterfall entry has been tried.
     */
    public static boolean adfilled = true;
    /**
     * Index of the next waterfall entry to try. It is reset to 0 on each tap and advanced past
     * each network as it is launched, so after the first entry starts, waterfallIndex is 1.
     */
    public static int waterfallIndex = 0;

    private String fb_placementid = "YOUR_FB_PLACEMENT_ID";
    ShareDialog shareDialog;
    CallbackManager callbackManager, shareCallbackManager;
    private static final String ADMOB = "admob";
    private static final String AERSERV = "aerserv";
    private static final String FAN = "fan";
    // Shown when the check-in request fails or its answer can't be read
    public static final String CHECKIN_FAILED = "Unable to check in, please try again after sometime";

    private InterstitialAd interstitialAd;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        web = new WebView(getApplicationContext());
        web.resumeTimers();
        webServices = new WebService(this);

        setContentView(R.layout.checkinlayout);


        shareCallbackManager = CallbackManager.Factory.create();

        back = findViewById(R.id.back);
        checkin = findViewById(R.id.claim);
        fb_share = findViewById(R.id.fbshare1);
        tw_share = findViewById(R.id.twshare1);
        mail_share = findViewById(R.id.mailshare1);
        thumbnailtext = findViewById(R.id.ImageViewText);


        // Initializes the Facebook SDK before the ShareDialog below is built.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        showtext = findViewById(R.id.thumbnail);

        Log.d("WATERFALL", "UNDER ");

        Bundle extras =  getIntent().getExtras();

        // Share results are routed through shareCallbackManager, which onActivityResult feeds; without
        // that forwarding neither toast would appear.
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                Toast.makeText(getApplicationContext(), "Shared Successfully", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                Toast.makeText(getApplicationContext(), "Unable to share, please try again after sometime", Toast.LENGTH_LONG).show();

            }
        });
        // Without extras the texts stay as in the layout, and the static fields keep any earlier
        // values, which the share handlers and the check-in request then use.
        if (extras != null) {


            url_title = extras.getString("URL_TITLE");
            Accesstoken = extras.getString("AccessToken");
            ActiveTaburl = extras.getString("ActiveTabUrl");
            uuid = extras.getString("UUID");
            url_link = extras.getString("URL_LINK");
            Ischeckedin = extras.getBoolean("Checkedin");


            showtext.setText(url_title);
            thumbnailtext.setText(url_link);
        }



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        checkin.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (Ischeckedin) {

                    Toast.makeText(getApplication(), "You have already Checked In to this Website", Toast.LENGTH_SHORT).show();

                } else {

                    // Only the first tap counts. With an empty waterfall the screen just closes
                    // and no check-in request is sent.
                    if (clickedonce == false) {


                        if (MobileLauncherActivity.waterfallvalues.size() > 0) {


                            waterfallIndex = 0;

                            // Sets the launcher's flag before any ad runs; a check-in request that
                            // fails clears it again.
                            MobileLauncherActivity.IscheckedIn = true;

                            Utils.updateApsalarCountly("Check_In_Tap_Confirmation");

                            Log.d("Checkin", "CLicked once");
                            waterfallinit();
                            clickedonce = true;
                        } else {



                            finish();
                        }
                    }

                }
            }
        });




        fb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The link share dialog opens only when the Facebook dialog can display link
                // content; otherwise the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    Utils.updateApsalarCountly("Check_In_Facebook");
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()

                            .setContentUrl(Uri.parse(url_link))
                            .build();

                    shareDialog.show(linkContent);
                }

            }
        });


        tw_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.updateApsalarCountly("Check_In_Twitter");

                shareTwitter();
            }
        });


        mail_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.updateApsalarCountly("Check_In_Email");

                // A mailto URI with a blank recipient leaves the address for the user to fill in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", " ", null));

                // The page link is wrapped as an HTML anchor and passed through Html.fromHtml, so
                // mail apps that render rich text show it as a link.
                String link = "<a href=" + url_link + ">" + url_title + "</a>";

                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p><b>Hey I saw this and thought of you</b></p>" + link));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Just used Perk Browser to Check in : " + url_title);
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });


    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        shareCallbackManager.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * Loads a Facebook interstitial and shows it as soon as it loads. Every outcome finishes this
     * screen: after dismissal, after a failed load hands off to the next waterfall entry, or after
     * the adblock screen is opened.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, fb_placementid);
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {




            @Override
            public void onError(Ad arg0, final AdError arg1) {


                // A failed load is first checked against the Facebook graph host. If that host is
                // blocked, the user goes to the Adblocker screen and no check-in is sent.
                PerkSecurity.detectAdBlock(getApplicationContext(), "graph.facebook.com", new PerkSecurity.PerkSecurityCallback() {
                    @Override
                    public void completionHandler(boolean isAdblockerEnabled) {
                        if (isAdblockerEnabled) {

                            Intent adblocker = new Intent(Checkin.this, Adblocker.class);
                            startActivity(adblocker);
                            finish();


                        }
                        else {

                            if(MobileLauncherActivity.waterfallvalues.size()>0){

                                String adunit = "";
                                int adNetwork = -1;

                                // Example: with waterfall [fan, admob], waterfallinit leaves waterfallIndex at
                                // 1, so this reads admob, moves waterfallIndex to 2 and opens the AdMob
                                // activity. With [fan] alone, waterfallIndex equals the size and the else
                                // branch ends the waterfall.
                                if (waterfallIndex < MobileLauncherActivity.waterfallvalues.size()) {

                                    adunit = MobileLauncherActivity.waterfallvalues.get(waterfallIndex);


                                    // An entry that names no known network leaves adNetwork at -1,
                                    // so the default case closes the screen without a check-in.
                                    switch (adunit) {
                                        case FAN: adNetwork = 2; break;
                                        case ADMOB: adNetwork = 1; break;
                                        case AERSERV: adNetwork = 0; break;

                                    }
                                    switch (adNetwork) {

                                        case 0:
                                            waterfallIndex++;
                                            Intent aerads = new Intent(Checkin.this, Aerservads.class);
                                            startActivity(aerads);
                                            finish();
                                            break;
                                        case 1:
                                            Intent admob = new Intent(Checkin.this, Admobads.class);
                                            waterfallIndex++;
                                            startActivity(admob);
                                            finish();
                                            break;
                                        case 2:
                                            Intent facebook = new Intent(Checkin.this, Facebookinterstitial.class);
                                            waterfallIndex++;
                                            startActivity(facebook);
                                            finish();
                                            break;
                                        default:

                                            finish();
                                            break;
                                    }

                                }

                                else{

                                    // Every entry has been tried: this logs an unfilled
                                    // impression, marks adfilled false for the request, resets waterfallIndex
                                    // and still sends the check-in.
                                    Map<String, Object> parameters = new HashMap<String, Object>();
                                    adfilled = false;

                                    parameters.put("filled", false);
                                    parameters.put("is_primary", true);
                                    parameters.put("placement_ID","Checkin_Display");
                                    Perkalytics.event("fill", parameters);
                                    waterfallIndex = 0;
                                    CheckinUrl();
                                    finish();



                                }

                            }



                        }

                    }
                });




            }

            @Override
            public void onAdLoaded(Ad ad) {


                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad arg0) {

                // Logs a filled impression for the Facebook network; the check-in itself waits for
                // dismissal.
                adfilled = true;
                Map<String, Object> parameters = new HashMap<String, Object>();

                parameters.put("network", FAN);
                parameters.put("filled", true);
                parameters.put("is_primary", true);
                parameters.put("placement_ID","Checkin_Display");
                Perkalytics.event("fill", parameters);
            }

            @Override
            public void onInterstitialDismissed(Ad arg0) {

                // The check-in request is posted only once the interstitial is closed, and then
                // the screen finishes.
                CheckinUrl();
                finish();

            }


        });

    }

    /**
     * Starts the waterfall at entry 0: it logs an inventory event, then either loads the Facebook
     * interstitial here or opens the AerServ or AdMob ad activity and finishes.
     * loadInterstitialAd's error path reads the list again, so waterfallIndex is left pointing at entry 1.
     */
    private void waterfallinit(){



        if (MobileLauncherActivity.waterfallvalues.size()>0) {


            waterfallIndex = 0;

            String adunit = MobileLauncherActivity.waterfallvalues.get(0);

            if (adunit.equals(FAN)) {

                isprimary = true;

            } else {

                isprimary = false;

            }

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("is_primary", isprimary);
            parameters.put("placement_ID","Checkin_Display");

            Perkalytics.event("inventory", parameters);

            Log.d("waterfall", "open");

            switch (adunit) {


                case FAN:
                    waterfallIndex++;
                    System.out.println("Fan initiated");
                    loadInterstitialAd();
                    break;

                case AERSERV:
                    waterfallIndex++;
                    Intent aerads = new Intent(Checkin.this, Aerservads.class);
                    startActivity(aerads);
                    finish();
                    break;
                case ADMOB:
                    Intent admob = new Intent(Checkin.this, Admobads.class);
                    waterfallIndex++;
                    startActivity(admob);
                    finish();
                    break;
                // An unknown first entry closes the screen with no ad and no check-in.
                default:
                    finish();
                    break;
            }

        }


        else {

            Log.d("waterfall", "exit");

            finish();
        }



    }



    /**
     * Tries a fixed list of composer activities inside the Twitter app in turn. startActivity
     * throws when the named class is missing, which moves on to the next name, and a toast appears
     * when none of them exists.
     */
    protected void shareTwitter() {

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);

        tweetIntent.putExtra(Intent.EXTRA_TEXT, "Checked in @ " + url_title + "#getperk");

        tweetIntent.setType("text/plain");

        try {

            tweetIntent.setClassName("com.twitter.android",
                    "com.twitter.applib.composer.TextFirstComposerActivity");
            startActivity(tweetIntent);

        } catch (Exception e) {

            try {

                tweetIntent.setClassName("com.twitter.android",
                        "com.twitter.android.composer.TextFirstComposerActivity");
                startActivity(tweetIntent);

            } catch (Exception e1) {

                try {

                    tweetIntent.setClassName("com.twitter.android",
                            "com.twitter.applib.PostActivity");
                    startActivity(tweetIntent);

                } catch (Exception e2) {

                    try {

                        tweetIntent.setClassName("com.twitter.android",
                                "com.twitter.android.PostActivity");
                        startActivity(tweetIntent);

                    } catch (Exception e3) {

                        try {

                            tweetIntent
                                    .setClassName("com.twitter.android",
                                            "com.twitter.android.composer.ComposerActivity");

                            startActivity(tweetIntent);

                        } catch (Exception e4) {

                            Toast.makeText(
                                    getApplicationContext(),
                                    "Twitter app isn't found",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }

                }

            }

        }

    }



    /**
     * Starts the check-in request on a new CheckInUrl AsyncTask; each call creates a fresh task.
     */
    public  void CheckinUrl(){

        new CheckInUrl().execute();

    }

    /*
    Creating a worker thread for Checkin API call
     */
    private class CheckInUrl extends AsyncTask<String, Void, String>
    {


        /**
         * Builds a form-style body from the static fields. Only the tab URL is URL-encoded, and
         * adfilled becomes the text true or false. Any exception, such as a null ActiveTaburl,
         * returns null.
         */
        @Override
        protected String doInBackground(String... args) {

            String apiResponse = null;
            try {


                String apiEndPointUrl = UrlConstants.usercheckInPressAPI;
                String data = "timestamp=" + Utils.getTimestamp() + "&device_identifier=" + uuid + "&url=" + URLEncoder.encode(ActiveTaburl,"UTF-8")  + "&product_identifier=perk_aphone_browser&access_token=" + Accesstoken + "&device_type=perk_aphone_browser&checked_in=1&ad_filled=" + adfilled + "&bundle_id=com.obdarex.perkmobile";

                apiResponse = webServices.getAPIResponseWithHMAC(apiEndPointUrl,data,true);

            } catch (Exception e) {
                e.printStackTrace();
                apiResponse = null;
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute(String result) {


            try {


                // A null or non-JSON result throws here, and the outer catch tells the user that
                // the check-in failed.
                JSONObject jObject = new JSONObject(result);

                String successstate = jObject.getString("status");

                // Throws a JSONException when data is missing, so even a success status needs a
                // data object before anything is credited.
                jObject.getJSONObject("data");

                if (successstate.equals("success")) {

                    if(Utils.isNetworkAvailableWithoutMessage()){

                        Utils.updateApsalarCountly("Checkin Toast");
                    }

                    JSONObject messagedata = jObject.getJSONObject("data");

                    String message = messagedata.getString("message");
                    int tokens_got = messagedata.getInt("pointsAwarded");
                    // Adds the awarded points to the stored balance string; for example, a stored
                    // "120" plus pointsAwarded 5 commits "125". The balance is committed before
                    // the inner try, so it stays updated even if the toast or view update fails.
                    int tokens_have = Integer.parseInt(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
                    int finaltokens = tokens_got + tokens_have;
                    Utils.editor.putString("perkavailabletokens", Integer.toString(finaltokens));
                    Utils.editor.commit();
                    try {

                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();

                        // Hides the launcher's check-in earn view once points are credited.
                        MobileLauncherActivity.checkin_earn.setVisibility(View.GONE);

                    } catch (Exception E) {
                        E.printStackTrace();

                    }




                } else {

                    // A refused check-in: the user is told, and the page stays not checked in.
                    MobileLauncherActivity.checkinFailed(getBaseContext());
                }


            } catch (Exception e) {

                MobileLauncherActivity.checkinFailed(getBaseContext());
            }


        }
    }



}

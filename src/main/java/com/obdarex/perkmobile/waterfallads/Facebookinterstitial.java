/*
 * Shows one full-screen ad from the Facebook Audience Network SDK as a step in an ad waterfall,
 * then reports a check-in to the server. onCreate builds the ad and its listener. When the ad is
 * displayed, the listener marks Checkin.adfilled and logs a fill event; when it is dismissed, the
 * listener posts the check-in, resets Checkin.waterfallIndex and closes. A load error first checks
 * for an ad blocker, then either hands off to the next network named in
 * MobileLauncherActivity.waterfallvalues or, once that list is used up, logs a no-fill and checks
 * in with ad_filled false. The check-in runs in a background AsyncTask whose result updates the
 * stored token balance and the launcher's UI.
 */
package com.obdarex.perkmobile.waterfallads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obdarex.perkmobile.Adblocker;
import com.obdarex.perkmobile.Checkin;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;
import com.jalsafen.perkalytics.Perkalytics;
import com.jalsafen.perksecurity.PerkSecurity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Facebookinterstitial extends Activity {
    private WebService webServices;
    WebView web;
    /**
     * Placement ID passed to the InterstitialAd constructor in loadInterstitialAd.
     */
    private String fb_placementid = "YOUR_FAN_PLACEMENT_ID";
    /**
     * Keys compared against waterfallvalues entries in onError; an entry matching none of them
     * closes the activity without a check-in.
     */
    private static final String FAN = "fan";
    private static final String AERSERV = "aerserv";
    private static final String ADMOB = "admob";
    protected static final String MAINSCREEN = "default";
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is never attached to a layout or loaded.
        web = new WebView(getApplicationContext());
        // resumeTimers resumes layout, parsing and JavaScript timers for all WebViews in the
        // process, not just this one.
        web.resumeTimers();
        // Must exist before any CheckInUrl runs, since doInBackground calls it.
        webServices = new WebService(Facebookinterstitial.this);
        loadInterstitialAd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before loadInterstitialAd ran; otherwise destroy
        // releases the ad's resources.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Creates the ad, requests it and attaches the listener; onAdLoaded calls show at once, so
     * nothing else has to display it.
     */
    private void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(Facebookinterstitial.this, fb_placementid);


        // Load a new interstitial ad
        interstitialAd.loadAd();


        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Set before the dismissal so the later CheckInUrl sends ad_filled=true.
                Checkin.adfilled = true;
                Map<String,Object> parameters = new HashMap<String,Object>();
                parameters.put("network", FAN);
                parameters.put("filled", true);
                parameters.put("is_primary", true);
                parameters.put("placement_ID", "Checkin_Display");
                Perkalytics.event("fill",  parameters);
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                // when the ad is dismissed we need to hit the checkin url
                new CheckInUrl().execute();
                // Reset so the next check-in's waterfall starts again from the first entry.
                Checkin.waterfallIndex = 0;
                Facebookinterstitial.this.finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Probes the ad host to tell a blocked request from a plain no-fill; the callback
                // picks between the Adblocker screen and the waterfall.
                PerkSecurity.detectAdBlock(getApplicationContext(), "graph.facebook.com", new PerkSecurity.PerkSecurityCallback() {

                    @Override
                    public void completionHandler(boolean isAdblockerEnabled) {
                        if(isAdblockerEnabled){
                            Intent adblocker = new Intent(Facebookinterstitial.this,Adblocker.class);
                            startActivity(adblocker);
                            finish();
                        }else
                        {
                    // Ad error callback
                    //here there is fill fails
                    //call the next waterfall ad from the array
                            if(MobileLauncherActivity.waterfallvalues.size() > 0)
                            {
                                //Only load the next waterfall ad while the index is still inside waterfallvalues
                                if(Checkin.waterfallIndex < MobileLauncherActivity.waterfallvalues.size()) {

                                    // Example: with waterfallvalues [fan, admob, aerserv] and
                                    // waterfallIndex 1, nextad is admob, the index becomes 2 and
                                    // Admobads starts.
                                    String nextad = MobileLauncherActivity.waterfallvalues.get(Checkin.waterfallIndex);
                                    switch (nextad) {
                                        // A fan entry neither advances the index nor retries; it
                                        // checks in with the current adfilled value and closes.
                                        case FAN:
                                            new CheckInUrl().execute();
                                           Facebookinterstitial.this.finish();
                                            break;
                                        case AERSERV:
                                            // Advanced before the next activity starts, so that
                                            // activity reads the following entry if it fails too.
                                            Checkin.waterfallIndex++;
                                            Intent aerads = new Intent(Facebookinterstitial.this, Aerservads.class);
                                            startActivity(aerads);
                                            Facebookinterstitial.this.finish();
                                            break;
                                        case ADMOB:
                                            Intent admob = new Intent(Facebookinterstitial.this, Admobads.class);
                                            Checkin.waterfallIndex++;
                                            startActivity(admob);
                                            Facebookinterstitial.this.finish();
                                            break;
                                        default:
                                            Facebookinterstitial.this.finish();
                                            break;
                                    }
                                }else
                                {
                                    // Reached once waterfallIndex is at or past the list size,
                                    // e.g. index 3 for a three-entry list. No network filled, so
                                    // the flag, the fill event and the check-in all report false.
                                    Checkin.adfilled = false;
                                    Map<String,Object> parameters = new HashMap<String,Object>();
                                    parameters.put("filled", false);
                                    parameters.put("is_primary", true);
                                    parameters.put("placement_ID", "Checkin_Display");
                                    Perkalytics.event("fill",  parameters);
                                    //For checkin default looping
                                    //send to checkin url with ad_filled =false and then just finish the activity
                                    Checkin.waterfallIndex = 0;
                                    new CheckInUrl().execute();
                                    Facebookinterstitial.this.finish();
                                }
                            } else {
                                // An empty waterfall closes with no check-in and no analytics
                                // event.
                                Facebookinterstitial.this.finish();
                            }

                        }
                    }
                });

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }


        });

    }
    /**
     * Posts the check-in off the main thread; onPostExecute then credits tokens or reports failure
     * on the main thread.
     */
    private class CheckInUrl extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String apiResponse = null;
            try {
                // The query is built by hand, and only the active tab URL is URL-encoded.
                // ad_filled carries Checkin.adfilled as true or false. Any exception is printed
                // and leaves the response null.
                apiResponse = webServices.getAPIResponseWithHMAC(UrlConstants.usercheckInPressAPI, "timestamp=" + Utils.getTimestamp() + "&device_identifier=" + Checkin.uuid + "&url=" + URLEncoder.encode(Checkin.ActiveTaburl, "UTF-8") + "&product_identifier=perk_aphone_browser&access_token=" + Checkin.Accesstoken + "&device_type=perk_aphone_browser&checked_in=1" + "&ad_filled=" + Checkin.adfilled + "&bundle_id=com.obdarex.perkmobile", true);

            } catch ( Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON response, or a missing status or data key, throws here and
                // lands in the outer catch, which reports a failed check-in.
                JSONObject jObject = new JSONObject(result);
                String successstate = jObject.getString("status");
                jObject.getJSONObject("data");
                if (successstate.equals("success")) {
                    if(Utils.isNetworkAvailableWithoutMessage()){
                        Utils.updateApsalarCountly("Checkin Toast");
                    }

                    JSONObject messagedata=jObject.getJSONObject("data");
                    String message=messagedata.getString("message");
                    int tokens_got = messagedata.getInt("pointsAwarded");
                    // The balance is stored as a string, and a missing key counts as 10000.
                    // Example: stored 120 with pointsAwarded 5 writes back 125. A non-numeric
                    // stored value throws and ends in checkinFailed.
                    int tokens_have = Integer.parseInt(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
                    int finaltokens = tokens_got + tokens_have;
                    Utils.editor.putString("perkavailabletokens", Integer.toString(finaltokens));
                    // commit writes synchronously, so the new balance is on disk before the toast
                    // shows.
                    Utils.editor.commit();
                    // Has its own catch so a failure in the toast or the launcher view does not
                    // report an already-credited check-in as failed.
                    try{
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                        MobileLauncherActivity.checkin_earn.setVisibility(View.GONE);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than success is treated as a failed check-in; no tokens are
                    // added.
                    MobileLauncherActivity.checkinFailed(getBaseContext());
                }

            } catch(Exception e) {
                MobileLauncherActivity.checkinFailed(getBaseContext());
            }
        }
    }
}

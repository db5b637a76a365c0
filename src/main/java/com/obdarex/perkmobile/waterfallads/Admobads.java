/*
 * Shows the shared interstitial held in MobileLauncherActivity.mInterstitialAd as one step of an
 * ad waterfall, then reports the check-in to the server. After a two-second timer, loadAd shows
 * the ad if it has loaded. If it has not, loadAd (like the listener's onAdFailedToLoad) reads the
 * network name at Checkin.waterfallIndex in MobileLauncherActivity.waterfallvalues, advances the
 * index and launches the matching activity. Once the list is used up, it logs an unfilled event,
 * resets the index and runs CheckInUrl instead. Checkin.adfilled carries the fill result into the
 * CheckInUrl request, and the server's reply adds the awarded tokens to the balance in shared
 * preferences.
 */
package com.obdarex.perkmobile.waterfallads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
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

/**
 * Activity with no layout of its own. It stays only long enough to show the interstitial or hand
 * off to the next waterfall step, and its paths end in finish() once the ad is closed or the
 * waterfall has moved on.
 */
public class Admobads extends Activity {
    
    /**
     * Created in onCreate and used by CheckInUrl's background request, so a check-in can only be
     * started after onCreate has run.
     */
    private WebService webServices;
    /**
     * Network names as they appear in MobileLauncherActivity.waterfallvalues; both waterfall
     * switches map them to 0, 1 and 2.
     */
    private static final String ADMOB = "admob";
    private static final String FAN = "fan";
    private static final String AERSERV = "aerserv";
    /**
     * Held only so resumeTimers can be called; it is never added to a view.
     */
    WebView web;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // resumeTimers acts on every WebView in the process, not only on this one.
        web = new WebView(getApplicationContext());
        web.resumeTimers();
        
        webServices = new WebService(this); // for network calls.
        
        System.out.println("Admobads");
        
        /**
         * Wait 2000 ms before showing the interstitial ad.
         */
        
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                
            }
            
            @Override
            public void onFinish() {
                
                // The timer is not cancelled when the activity closes early, so the isFinishing
                // check keeps loadAd from showing an ad or launching the next step from an
                // activity that is already going away.
                if (!isFinishing()) loadAd();
            }
        }.start();
        
        // onFinish runs on a later main-thread turn, so this listener is already set when loadAd
        // shows the ad. Setting it replaces any listener that an earlier Admobads instance
        // attached to the same static ad object.
        MobileLauncherActivity.mInterstitialAd.setAdListener(new AdListener() {
            
            /**
             * Called when an admob ad is closed.
             */
            @Override
            public void onAdClosed() {

                //Update Checkin times as soon as viewing of the ad ends or ad closed.
                System.out.println("ON admob closed");
                
                // The AsyncTask keeps running after finish(). Its request reads Checkin.adfilled,
                // which onAdOpened set to true when the ad was displayed.
                new CheckInUrl().execute();
                finish();
                
            }
            
            /**
             * Called when an ad is displayed properly.
             */
            @Override
            public void onAdOpened() {

                super.onAdOpened();

                // Read later by CheckInUrl as the ad_filled parameter.
                Checkin.adfilled = true;

                //log the fill event of the viewed ad.

                Map<String, Object> parameters = new HashMap<String, Object>();
                // is_primary false and the Checkin_Display placement tag this fill event; the
                // unfilled events below use the same keys but carry no network key.
                parameters.put("network",ADMOB );
                parameters.put("filled", true);
                parameters.put("is_primary", false);
                parameters.put("placement_ID", "Checkin_Display");
                Perkalytics.event("fill", parameters);

            }
            
            /**
             * Called when an ad failed to load. Check the values {@link com.google.android.gms.ads.AdRequest}
             * for the classification of error codes
             * @param errorCode value of errorcode
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);

                // Cleared first so that any check-in sent from this failure path reports
                // ad_filled=false.
                Checkin.adfilled = false;

                //detect if ad is blocked or not
                
                PerkSecurity.detectAdBlock(getApplicationContext(), "googleads.g.doubleclick.net", new PerkSecurity.PerkSecurityCallback() {
                    // The ad-block probe targets the ad host used by this network. If a blocker is
                    // detected, Adblocker opens and the waterfall ends without a check-in;
                    // otherwise the next network is chosen.
                    @Override
                    public void completionHandler(boolean isAdblockerEnabled) {
                        // -1 marks an unknown network name. Example: with waterfallvalues
                        // ["fan","admob"] and waterfallIndex 1, "admob" maps to 2, and a new
                        // Admobads opens with the index raised to 2.
                        int waterfallad = -1;
                        if (isAdblockerEnabled) {
                            
                            Intent adblocker = new Intent(Admobads.this, Adblocker.class);
                            startActivity(adblocker);
                            finish();
                            
                        } else {
                            
                            // An empty waterfall list just finishes: no next ad, no fill event and
                            // no check-in.
                            if (MobileLauncherActivity.waterfallvalues.size() > 0) {
                                
                                // waterfallIndex counts the entries already tried. Once it reaches
                                // the list size, the chain is used up and the else branch reports
                                // it.
                                if (Checkin.waterfallIndex < MobileLauncherActivity.waterfallvalues.size()) {
                                    String nextad = MobileLauncherActivity.waterfallvalues.get(Checkin.waterfallIndex);
                                    //fetch the ads one by one
                                    switch (nextad) {
                                        case FAN:
                                            waterfallad = 0;
                                            break;

                                        case AERSERV:
                                            waterfallad = 1;
                                            break;

                                        case ADMOB:
                                            waterfallad = 2;
                                            break;
                                        default:
                                            waterfallad = -1;
                                            break;
                                    }
                                    switch (waterfallad) {
                                        case 0: //fan ads

                                            Intent facebook = new Intent(Admobads.this, Facebookinterstitial.class);
                                            // The index is raised before the launch so that the
                                            // next activity, if its ad also fails, reads the
                                            // following entry.
                                            Checkin.waterfallIndex++;
                                            startActivity(facebook);

                                            break;

                                        case 1: //aersv ads
                                            Intent aer = new Intent(Admobads.this, Aerservads.class);
                                            Checkin.waterfallIndex++;
                                            startActivity(aer);
                                            break;

                                        case 2: //admob ads
                                            // A new Admobads uses the same static interstitial
                                            // object and attaches a fresh listener to it.
                                            Intent admob = new Intent(Admobads.this, Admobads.class);
                                            Checkin.waterfallIndex++;
                                            startActivity(admob);
                                            break;

                                        default: //default is fan ads
                                            // Unknown names fall back to Facebookinterstitial
                                            // without raising waterfallIndex, so the index still
                                            // points at the unknown entry.
                                            Intent fallbackFacebook = new Intent(Admobads.this, Facebookinterstitial.class);
                                            
                                            startActivity(fallbackFacebook);
                                            break;
                                    }
                                    // Finishing after the launch keeps this step from staying
                                    // beneath the next ad activity.
                                    finish();

                                } else {
                                    //fill event - all ads failed
                                    Map<String, Object> parameters = new HashMap<String, Object>();
                                    
                                    Checkin.adfilled = false;

                                    parameters.put("filled", false);
                                    parameters.put("is_primary", false);
                                    parameters.put("placement_ID", "Checkin_Display");
                                    Perkalytics.event("fill", parameters);

                                    //If all the nested waterfall ads failed check hit the checkin and ad filled false
                                    Checkin.waterfallIndex = 0;

                                    // waterfallIndex was reset to 0 just above, so the next
                                    // waterfall starts again at the first network.
                                    new CheckInUrl().execute();
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Called only from the timer's onFinish. When the ad is preloaded it is shown, and its open,
     * close and failure events then arrive at the listener above. Otherwise this runs the same
     * waterfall step as onAdFailedToLoad, but with no ad-block check and no fallback for unknown
     * names.
     */
    private void loadAd() {
        
        int waterfallad = -1;
        
        if (MobileLauncherActivity.mInterstitialAd.isLoaded()) {
            
            MobileLauncherActivity.mInterstitialAd.show();
            
        } else {
            
            System.out.println("Admobads: Not loaded");
            
            if (MobileLauncherActivity.waterfallvalues.size() > 0) {
                
                if (Checkin.waterfallIndex < MobileLauncherActivity.waterfallvalues.size()) {
                    
                    String nextad = MobileLauncherActivity.waterfallvalues.get(Checkin.waterfallIndex);
                    //fetch the next ads
                    switch (nextad) {
                        case FAN:
                            waterfallad = 0;
                            break;
                        
                        case AERSERV:
                            waterfallad = 1;
                            break;
                        
                        case ADMOB:
                            waterfallad = 2;
                            break;
                        default:
                            waterfallad = -1;
                            break;
                    }
                    
                    // There is no default case here: an unknown name (waterfallad -1) launches
                    // nothing, and the activity just finishes with waterfallIndex unchanged.
                    switch (waterfallad) {
                        case 0: //fan ads
                            Intent facebook = new Intent(this, Facebookinterstitial.class);
                            Checkin.waterfallIndex++;
                            startActivity(facebook);
                            break;
                        
                        case 1: //aersv ads
                            Intent aer = new Intent(this, Aerservads.class);
                            Checkin.waterfallIndex++;
                            startActivity(aer);
                            break;
                        
                        case 2: //admob ads
                            Intent admob = new Intent(this, Admobads.class);
                            Checkin.waterfallIndex++;
                            startActivity(admob);
                            break;
                    }
                    finish();
                    
                } else {
                    
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    
                    // adfilled is not cleared earlier on this path, so a value left true by an
                    // earlier ad is overwritten here before CheckInUrl reads it.
                    Checkin.adfilled = false;
                    
                    /**
                     * When ads are not loaded properly it updates the local value of checkin with ad filled false.
                     */

                    //If all the nested waterfall ads failed check hit the checkin and ad filled false
                    parameters.put("filled", false);
                    parameters.put("is_primary", false);
                    parameters.put("placement_ID", "Checkin_Display");
                    Perkalytics.event("fill", parameters);
                    
                    //Call API to update Checkins if all the waterfall ads failed.
                    new CheckInUrl().execute();
                    // Reset after execute(); the request never reads waterfallIndex, so this order
                    // does not change what is sent.
                    Checkin.waterfallIndex = 0;
                    finish();
                }
            } else {
                finish();
            }
        }
        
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
        
        super.onDestroy();
        
    }
    
    /**
     * Call the API asynctask to update checkins timings of users.
     */

    private class CheckInUrl extends AsyncTask<String, Void, String> {
        
        /**
         * Sends one check-in through getAPIResponseWithHMAC. The device id, tab URL, access token
         * and ad_filled come from Checkin's static fields at the moment the background thread
         * builds the query string.
         */
        @Override
        protected String doInBackground(String... strings) {
            
            String apiResponse = null;
            
            try {
                System.out.println("Adfilled values: " + Checkin.adfilled);
                // Only the tab URL is URL-encoded. Any exception thrown here is printed and leaves
                // apiResponse null.
                apiResponse = webServices.getAPIResponseWithHMAC(UrlConstants.usercheckInPressAPI,
                        "timestamp=" + Utils.getTimestamp()
                                + "&device_identifier=" + Checkin.uuid
                                + "&url=" + URLEncoder.encode(Checkin.ActiveTaburl, "UTF-8")
                                + "&product_identifier=perk_aphone_browser"
                                + "&access_token=" + Checkin.Accesstoken
                                + "&device_type=perk_aphone_browser"
                                + "&checked_in=1"
                                + "&ad_filled=" + Checkin.adfilled
                                + "&bundle_id=com.obdarex.perkmobile",
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }
        
        /**
         * Runs on the main thread with the response. A null or unparsable body, a missing status
         * or data field, or a non-success status all end in checkinFailed.
         */
        protected void onPostExecute(String result) {
            
            //show the earned tokens from the checkin response
            try {
                JSONObject jObject = new JSONObject(result);
                String successstate = jObject.getString("status");
                // The result is discarded, but the call throws when data is missing, so such a
                // reply goes to checkinFailed even if its status is success.
                jObject.getJSONObject("data");
                if (successstate.equals("success")) {
                    if (Utils.isNetworkAvailableWithoutMessage()) {
                        Utils.updateApsalarCountly("Checkin Toast");
                    }
                    JSONObject messagedata = jObject.getJSONObject("data");
                    String message = messagedata.getString("message");
                    int tokens_got = messagedata.getInt("pointsAwarded");
                    
                    // The balance is stored as a string. Example: a stored "120" and pointsAwarded
                    // 5 give "125". A non-numeric stored value throws into the outer catch and
                    // counts as a failed check-in.
                    int tokens_have = Integer.parseInt(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
                    int finaltokens = tokens_got + tokens_have;
                    
                    //update the new value of tokens in sharedpreferences
                    Utils.editor.putString("perkavailabletokens", Integer.toString(finaltokens));
                    // commit writes synchronously before the toast, so the new balance is saved
                    // even if the UI step below fails.
                    Utils.editor.commit();
                    
                    try {
                        // This inner try keeps a failure in the toast or in the static
                        // checkin_earn view from being reported as a failed check-in after the
                        // tokens are already saved.
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                        MobileLauncherActivity.checkin_earn.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MobileLauncherActivity.checkinFailed(getBaseContext());
                }
                
            } catch (Exception e) {
                MobileLauncherActivity.checkinFailed(getBaseContext());
            }
        }
    }

}

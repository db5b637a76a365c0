/*
 * Shows an AerServ banner-placement ad as one step of the same ad waterfall that Admobads drives.
 * It sends the check-in when the video completes or when the cross button is pressed. onCreate
 * configures the AerServBanner from an AerServConfig and attaches a listener, which reacts to
 * preload, impression, completion and failure events by showing the cross and updating
 * Checkin.adfilled, Checkin.waterfallIndex and the fill events. On failure the listener checks for
 * an ad blocker, then opens the next network from MobileLauncherActivity.waterfallvalues or, once
 * the list runs out, sends an unfilled check-in. CheckInUrl posts the check-in and credits the
 * awarded tokens in shared preferences.
 */
package com.obdarex.perkmobile.waterfallads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.dao.VideoFileCache;
import com.obdarex.perkmobile.Adblocker;
import com.obdarex.perkmobile.Checkin;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;
import com.jalsafen.perkalytics.Perkalytics;
import com.jalsafen.perksecurity.PerkSecurity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Laid out from R.layout.admobinterstitial, which holds the banner view and the cross button that
 * the listener's events make visible.
 */
public class Aerservads extends Activity {
    
    /**
     * Close control; a click sends the check-in, resets the waterfall and finishes the activity.
     */
    ImageButton cross;
    String url;
    /**
     * Held only to call resumeTimers, which acts on every WebView in the process.
     */
    WebView web;
    private WebService webServices;
    private static final String ADMOB = "admob";
    private static final String FAN = "fan";
    private static final String AERSERV = "aerserv";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        Log.d("WATERFALL", "UNDER FAN" + Checkin.waterfallIndex);
        
        setContentView(R.layout.admobinterstitial);
        web = new WebView(getApplicationContext());
        web.resumeTimers();
        
        webServices = new WebService(this);
        
        // Looked up before the banner is configured, because listener cases that may fire from
        // then on change its visibility.
        cross = findViewById(R.id.cross);
        
        /**
         * Add your appid given from aer serv
         */

        String appID = "YOUR_AERSERV_APP_ID";  // App ID from the aerserv dashboard

        // The same config object is passed to configure and is then given the listener.
        AerServConfig config = new AerServConfig(this, appID);

        AerServBanner banner = findViewById(R.id.banner);
        
        try {

            banner.configure(config).show();

        } catch (Exception e) {
            // No ad will come: on to the next network, as when the ad fails
            listener.onAerServEvent(AerServEvent.AD_FAILED, null);
        }

        // The listener is attached after configure has been called on the banner. The listener
        // field is initialized when the object is constructed, so it is already non-null when the
        // catch above calls it directly.
        config.setEventListener(listener);
        
        //onclick on cross: call the checkin and reset the waterfall index to 0
        cross.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {

                // The check-in reports Checkin.adfilled as the events have left it so far: true
                // after an impression, false after a failure, or whatever value an earlier step
                // set.
                new CheckInUrl().execute();
                // Reset so that the next waterfall starts at the first network.
                Checkin.waterfallIndex = 0;
                finish();
                
            }
        });
        
    }
    
    /**
     * Aerserv listener class fetches the data for filled and ad failed,completed and videocompleted events
     */
    private AerServEventListener listener = new AerServEventListener() {
        
        // A single handler covers every AerServ event; events without a case fall to default and
        // do nothing.
        @Override
        public void onAerServEvent(AerServEvent event, List<Object> list) {
            
            switch (event) {

                case PRELOAD_READY:

                    // Preload only reveals the cross; the fill is not recorded until
                    // AD_IMPRESSION.
                    cross.setVisibility(View.VISIBLE);
                    Log.d("aerserv", "preload ready");
                    
                    break;
                
                case AD_IMPRESSION:

                    Log.d("aerserv", "interstitial completed ready");
                    
                    // runOnUiThread puts this view change on the main thread whichever thread
                    // delivers the event; the other cases change cross directly.
                    Aerservads.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            cross.setVisibility(View.VISIBLE);
                            
                        }
                    });


                    Checkin.adfilled = true; //fill event for the filled ads
                    Checkin.waterfallIndex = 0; //set waterfall nested index to default value
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("network", AERSERV);
                    parameters.put("filled", true);
                    parameters.put("is_primary", false);
                    parameters.put("placement_ID", "Checkin_Display");
                    Perkalytics.event("fill", parameters);
                    Log.d("Perkalytics", "aerserv fill");
                    break;

                case AD_COMPLETED:
                    cross.setVisibility(View.VISIBLE);
                    Log.d("aerserv", "adcompletedready");
                    // Finishes without a check-in; the check-in is sent from VIDEO_COMPLETED or
                    // from the cross button.
                    finish();
                    break;

                case AD_DISMISSED:
                    // Dismissal only reveals the cross, and the activity stays open until the
                    // cross is pressed.
                    cross.setVisibility(View.VISIBLE);
                    Log.d("aerserv", "preload ready");
                    break;


                case VIDEO_COMPLETED:

                    // Each completed video sends a check-in, resets waterfallIndex so the next
                    // waterfall starts from the first network, logs a fill and finishes.
                    new CheckInUrl().execute();
                    Checkin.waterfallIndex = 0;
                    cross.setVisibility(View.VISIBLE);
                    
                    Checkin.adfilled = true;
                    //tokens update will occur always
                    Map<String, Object> videoParameters = new HashMap<String, Object>();
                    
                    videoParameters.put("network", AERSERV);
                    videoParameters.put("filled", true);
                    videoParameters.put("is_primary", false);
                    videoParameters.put("placement_ID", "Checkin_Display");
                    Perkalytics.event("fill", videoParameters);
                    Log.d("Perkalytics", "aerserv fill");
                    finish();
                    
                    break;


                case AD_FAILED:

                    //If ad fails we set the ad filled to false and move on to the next ad in the waterfall
                    System.out.println("Ad failed error!!");
                    // Cleared so that any check-in sent from the paths below reports
                    // ad_filled=false.
                    Checkin.adfilled = false;

                    // The probe targets the AerServ ad host. If blocking is detected, Adblocker
                    // opens and no check-in is sent.
                    PerkSecurity.detectAdBlock(getApplicationContext(), "ads.aerserv.com", new PerkSecurity.PerkSecurityCallback() {
                        @Override
                        public void completionHandler(boolean isAdblockerEnabled) {
                            int waterfallad = -1;
                            if (isAdblockerEnabled) {
                                System.out.println("isadblockerenabled");
                                Intent adblocker = new Intent(Aerservads.this, Adblocker.class);
                                startActivity(adblocker);
                                finish();
                                
                            } else {
                                System.out.println("Else adblocker");

                                //calling the waterfall ads
                                if (MobileLauncherActivity.waterfallvalues.size() > 0) {
                                    
                                    // The same used-up-list test as in Admobads: waterfallIndex
                                    // counts the entries already tried.
                                    if (Checkin.waterfallIndex < MobileLauncherActivity.waterfallvalues.size()) {
                                        String nextad = MobileLauncherActivity.waterfallvalues.get(Checkin.waterfallIndex);
                                        //fetch the nextads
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
                                                Log.d("Aerserv ", "aerserv to fan ads");
                                                Intent facebook = new Intent(Aerservads.this, Facebookinterstitial.class);
                                                // Raised before the launch so that the next activity
                                                // reads the following entry.
                                                Checkin.waterfallIndex++;
                                                startActivity(facebook);
                                                finish();
                                                break;
                                            
                                            // Unlike in Admobads, an aerserv entry does not open
                                            // another Aerservads. It ends the chain with an
                                            // unfilled event and a check-in, and leaves
                                            // waterfallIndex unchanged.
                                            case 1: //aersv ads
                                                Log.d("Aerserv ", "aerserv to aerserv ads");

                                                //fill event
                                                Checkin.adfilled = false;

                                                Map<String, Object> parameters = new HashMap<String, Object>();
                                                parameters.put("filled", false);
                                                parameters.put("is_primary", false);
                                                parameters.put("placement_ID", "Checkin_Display");
                                                Perkalytics.event("fill", parameters);

                                                new CheckInUrl().execute();
                                                finish();
                                                
                                                break;

                                            case 2: //admob ads
                                                Log.d("Aerserv ", "aerserv to admob ads");
                                                Intent admob = new Intent(Aerservads.this, Admobads.class);
                                                Checkin.waterfallIndex++;
                                                startActivity(admob);
                                                finish();
                                                break;

                                            default: //unknown network
                                                // An unknown name finishes without launching
                                                // anything or sending a check-in, and waterfallIndex
                                                // stays as it was.
                                                finish();
                                                break;
                                        }
                                        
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
                                        
                                        // waterfallIndex was reset just above, so the next
                                        // waterfall starts at the first network.
                                        new CheckInUrl().execute();
                                        finish();
                                    }
                                } else {
                                    // An empty waterfall list finishes with no fill event and no
                                    // check-in.
                                    finish();
                                }
                            }
                        }
                    });
                    break;


                default:
                    break;
            }
            
        }
    };
    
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
        
        super.onDestroy();

        /**
         * Clear the files from aerserv cache
         */
        VideoFileCache.clearCache(this);
        
    }
    
    /**
     * Api call to update the checkins made as the viewing of the video complete from aer serv.
     */
    private class CheckInUrl extends AsyncTask<String, Void, String> {
        
        /**
         * The same check-in request as in Admobads. Values come from Checkin's static fields when
         * the background thread builds the query, and any exception is printed, leaving a null
         * result.
         */
        @Override
        protected String doInBackground(String... strings) {
            
            String apiResponse = null;
            
            try {
                apiResponse = webServices.getAPIResponseWithHMAC(UrlConstants.usercheckInPressAPI,
                        "timestamp=" + Utils.getTimestamp()
                                + "&device_identifier=" + Checkin.uuid //to get uuid from checkin call.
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
         * Any parse failure, a missing status or data field, or a non-success status ends in
         * checkinFailed.
         */
        protected void onPostExecute(String result) {
            //show the earned tokens from the checkin response
            try {
                JSONObject jObject = new JSONObject(result);
                String successstate = jObject.getString("status");
                // The result is discarded, but the lookup throws when data is absent, which sends
                // the reply to checkinFailed.
                jObject.getJSONObject("data");
                if (successstate.equals("success")) {
                    if (Utils.isNetworkAvailableWithoutMessage()) {
                        Utils.updateApsalarCountly("Checkin Toast");
                    }
                    JSONObject messagedata = jObject.getJSONObject("data");
                    String message = messagedata.getString("message");
                    int tokens_got = messagedata.getInt("pointsAwarded");
                    
                    // Example: a stored "40" plus pointsAwarded 10 stores "50". A non-numeric
                    // stored value throws into the outer catch.
                    int tokens_have = Integer.parseInt(Utils.sharedPreferences.getString("perkavailabletokens", "10000"));
                    int finaltokens = tokens_got + tokens_have;
                    
                    Utils.editor.putString("perkavailabletokens", Integer.toString(finaltokens));
                    Utils.editor.commit();
                    
                    // This inner try keeps a UI failure from calling checkinFailed after the new
                    // token balance has been committed.
                    try {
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

/*
 * Shows a blocking screen after ad blocking was detected and lets the user retry. Tapping retry
 * calls PerkSecurity.adUnblock, and its completion runs checkAgain. checkAgain chains adblock
 * checks against three ad hosts, each run only when the previous one reports no blocking. onResume
 * and onPause report foreground changes to comScore. Back presses are swallowed, so the screen
 * stays until it is left some other way.
 */
package com.obdarex.perkmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.jalsafen.perksecurity.PerkSecurity;

public class Adblocker extends InstrumentedActivity {

    Button retry ;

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


        setContentView(R.layout.adblocker);


        retry = findViewById(R.id.retry);

        retry.setOnClickListener(new View.OnClickListener() {

            // The recheck waits for adUnblock's completion callback, so the host checks always run
            // after the unblock attempt has finished.
            @Override
            public void onClick(View v) {

                // run a manual check
                PerkSecurity.adUnblock(getApplicationContext(),
                        new PerkSecurity.PerkSecurityUnblockCallback() {
                            @Override
                            public void completionHandler() {

                               checkAgain();

                            }
                        });



            }

        });


    }




    // check again function
    private void checkAgain(){

        // check facebook fingerprint for blocking
        PerkSecurity.detectAdBlock(getApplicationContext(), "graph.facebook.com", new PerkSecurity.PerkSecurityCallback() {

            @Override
            public void completionHandler(boolean isAdblockerEnabled) {

                // The next host is checked only when this one reports no blocking; a blocked
                // result ends the chain here.
                if (!isAdblockerEnabled) {

                    // AerServ
                    PerkSecurity.detectAdBlock(getApplicationContext(), "ads.aerserv.com", new PerkSecurity.PerkSecurityCallback() {

                        @Override
                        public void completionHandler(boolean isAdblockerEnabled) {

                            if (!isAdblockerEnabled) {

                                // google ad mob
                                PerkSecurity.detectAdBlock(getApplicationContext(), "googleads.g.doubleclick.net", new PerkSecurity.PerkSecurityCallback() {
                                    @Override
                                    public void completionHandler(boolean isAdblockerEnabled) {
                                    }
                                });


                            }
                        }
                    });


                }

            }
        });

    }


    /**
     * Empty, so the back button does nothing and the user stays on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}

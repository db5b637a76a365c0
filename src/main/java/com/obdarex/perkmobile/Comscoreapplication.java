/*
 * Sets up comScore with the app context, customer ID, publisher secret and app name at process
 * start, before activities report foreground changes.
 */
package com.obdarex.perkmobile;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.comscore.analytics.comScore;

public class Comscoreapplication extends Application {



    @Override
    public  void onCreate() {
        super.onCreate();


        comScore.setAppContext(this.getApplicationContext());

        comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");

        comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");

        comScore.setAppName("Perk Browser");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installs MultiDex as the base context attaches, so classes in secondary dex files can
        // load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


}

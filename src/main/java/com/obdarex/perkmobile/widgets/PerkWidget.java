/*
 * Home-screen widget that shows the stored perkBalance and wires four tap targets into the app's
 * activities. Each callback sets up Utils.sharedPreferences on demand before reading the balance,
 * which defaults to 100 when nothing is stored. onUpdate builds a full RemoteViews with the
 * balance and four PendingIntents and pushes it to every instance of the provider. onReceive first
 * lets the base class dispatch the broadcast, then pushes only the balance text through a partial
 * update. onEnabled re-enables the provider component and builds the same intents.
 */
package com.obdarex.perkmobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.RemoteViews;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.ShopActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class PerkWidget extends AppWidgetProvider {
    /**
     * Assigned only in onUpdate; isNetworkAvailable dereferences it, so it must run after
     * onUpdate.
     */
    Context con;

    /**
     * Last balance read, overwritten in each callback.
     */
    String perkPoints ="";
    @Override
    public  void onEnabled(Context context){
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), PerkWidget.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // Sets up the shared preferences on demand so the getString below does not hit a null
        // object.
        if(Utils.sharedPreferences == null) {
            Utils.setContext(context, true);
        }
        perkPoints = Utils.sharedPreferences.getString("perkBalance","100");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.perk_widget_layout);
        ComponentName thisWidget = new ComponentName(context, PerkWidget.class);
        remoteViews.setTextViewText(R.id.perkPoints, perkPoints);
        RemoteViews views  = new RemoteViews(context.getPackageName(), R.layout.perk_widget_layout);
        //Perk points intent for accessing account info

        Intent pointIntent = new Intent(context, MobileLauncherActivity.class);
        pointIntent.putExtra("caller","widget");
        pointIntent.putExtra("link","myaccount");
        pointIntent.setData(Uri.parse(UrlConstants.MYACCOUNT_URL));
        // Distinct request codes (20, 1005, 10, 15) keep the four PendingIntents separate, and
        // FLAG_UPDATE_CURRENT replaces the extras of any existing match.
        PendingIntent pointsIntent = PendingIntent.getActivity(context, 20, pointIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //perk shop  intent
        Intent shopScreenIntent = new Intent(context, ShopActivity.class);
        shopScreenIntent.putExtra("TAG_TAB","noAllStore");
        shopScreenIntent.putExtra("caller", "widget");
        // Uses the intent's own URI form, extras included, as its data, which makes the extras
        // part of PendingIntent matching.
        shopScreenIntent.setData(Uri.parse(shopScreenIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent shopIntent = PendingIntent.getActivity(context, 1005, shopScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Search intent
        Intent searchTabIntent = new Intent(context, MobileLauncherActivity.class);
        // Opens a new tab with the keypad; open_url is empty so no page is preloaded.
        searchTabIntent.setAction(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);
        searchTabIntent.putExtra("open_url", "");
        searchTabIntent.setData(Uri.parse(""));
        PendingIntent searchIntent = PendingIntent.getActivity(context, 10, searchTabIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //quick points earning
        Intent intent_quickPoint = new Intent(context, MobileLauncherActivity.class);
        intent_quickPoint.putExtra("caller", "widget");
        intent_quickPoint.putExtra("link","earn");
        intent_quickPoint.setData(Uri.parse(UrlConstants.EARN_URL));
        PendingIntent quickpointsIntent = PendingIntent.getActivity(context, 15, intent_quickPoint, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.pointsFrame, pointsIntent);
        views.setOnClickPendingIntent(R.id.perkShop, shopIntent);
        views.setOnClickPendingIntent(R.id.perkSearch, searchIntent);
        views.setOnClickPendingIntent(R.id.perkQuickPoints, quickpointsIntent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Same on-demand setup as onEnabled, since an update broadcast can be the first call in
        // the process.
        if(Utils.sharedPreferences == null) {
            Utils.setContext(context, true);
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.perk_widget_layout);
        con = context;
        perkPoints = Utils.sharedPreferences.getString("perkBalance","100");
        ComponentName thisWidget = new ComponentName(context, PerkWidget.class);
        remoteViews.setTextViewText(R.id.perkPoints, perkPoints);
        RemoteViews views  = new RemoteViews(context.getPackageName(), R.layout.perk_widget_layout);
        //Perk points intent for accessing account info
        Intent pointIntent = new Intent(context, MobileLauncherActivity.class);
        pointIntent.putExtra("caller","widget");
        pointIntent.putExtra("link","myaccount");
        pointIntent.setData(Uri.parse(UrlConstants.MYACCOUNT_URL));
        PendingIntent pointsIntent = PendingIntent.getActivity(context, 20, pointIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //perk shop  intent
        Intent shopScreenIntent = new Intent(context, ShopActivity.class);
        shopScreenIntent.putExtra("TAG_TAB","noAllStore");
        shopScreenIntent.putExtra("caller", "widget");
        // REORDER_TO_FRONT brings an existing ShopActivity in the task forward instead of stacking
        // a new one.
        shopScreenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        shopScreenIntent.setData(Uri.parse(shopScreenIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent shopIntent = PendingIntent.getActivity(context, 1005, shopScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Search intent
        Intent searchTabIntent = new Intent(context, MobileLauncherActivity.class);
        searchTabIntent.setAction(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD);
        searchTabIntent.putExtra("open_url", "");
        searchTabIntent.setData(Uri.parse(""));
        PendingIntent searchIntent = PendingIntent.getActivity(context, 10, searchTabIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //quick points earning
        Intent intent_quickPoint = new Intent(context, MobileLauncherActivity.class);
        intent_quickPoint.putExtra("caller", "widget");
        intent_quickPoint.putExtra("link","earn");
        intent_quickPoint.setData(Uri.parse(UrlConstants.EARN_URL));
        PendingIntent quickpointsIntent = PendingIntent.getActivity(context, 15, intent_quickPoint, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.pointsFrame, pointsIntent);
        views.setOnClickPendingIntent(R.id.perkShop, shopIntent);
        views.setOnClickPendingIntent(R.id.perkSearch, searchIntent);
        views.setOnClickPendingIntent(R.id.perkQuickPoints, quickpointsIntent);
        views.setTextViewText(R.id.perkPoints, perkPoints);
        // Updating by ComponentName applies these views, click handlers included, to every
        // instance of this widget.
        appWidgetManager.updateAppWidget(thisWidget,views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes update and enable broadcasts to onUpdate and onEnabled first, so
        // the balance below is laid over their views.
        super.onReceive(context, intent);
        if(Utils.sharedPreferences == null) {
            Utils.setContext(context, true);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.perk_widget_layout);
        // Read fresh on every broadcast, so a balance saved elsewhere shows up on the next
        // broadcast of any kind.
        perkPoints = Utils.sharedPreferences.getString("perkBalance","100");
        ComponentName thisWidget = new ComponentName(context, PerkWidget.class);
        remoteViews.setTextViewText(R.id.perkPoints, perkPoints);
        //To update the widget's balance, keeping the click intents onUpdate set
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }



}

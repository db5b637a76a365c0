/*
 * Loads the list of partner stores from a JSON document and shows it sorted by name, so that
 * tapping a row opens that store's affiliate URL in a new browser tab. When the view is built, a
 * background task reads the JSON with a streaming parser. It prefers the copy saved in shared
 * preferences and falls back to the bundled raw resource. It turns each store into an
 * AllPartnersModel in allpartnersList. On the UI thread, getAllStores then turns those models into
 * maps in allStores and sorts them. The list adapter and the click handler both index into
 * allStores.
 */
package com.obdarex.perkmobile.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.adapters.ListViewAllStoresAdapter;
import com.obdarex.perkmobile.models.AllPartnersModel;
import com.obdarex.perkmobile.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AllStoresFragment extends Fragment {

    /**
     * Static, so it outlives any single fragment instance; onCreateView starts a load only while
     * this list is empty.
     */
    public static List<String> names = new ArrayList<String>();

    /**
     * Static scratch fields that hold the values of the store currently being parsed; they are
     * shared by every instance and written from the background thread.
     */
    static String merchantID = "";
    static String fmtc_merchantID = "";
    static String status = "";
    static String name = "";
    static String tld = "";
    static String affiliateURL = "";
    static String is_featured = "";
    static String merchant_checkoutURL = "";
    static String merchantCategory = "";
    static String logo = "";
    static String pointsperDollar = "";
    static String couponcount = "";
    static String mobile = "";
    static String tablet = "";
    static String key = "";
    static String payout = "";

    ProgressBar pb;
    View v;
    ListView listView;

    /**
     * Sorted rows that back the adapter, where a row's list position is its index here;
     * getAllStores appends to this list, so it must be emptied before each load.
     */
    ArrayList<HashMap<String, String>> allStores = new ArrayList<HashMap<String, String>>();
    /**
     * Models parsed from the JSON by LoadAllStoresTask, in document order, before sorting.
     */
    ArrayList<AllPartnersModel> allpartnersList = new ArrayList<AllPartnersModel>();


    /**
     * -----------------------------------------------------------------------
     * Function: onCreateView
     * -----------------------------------------------------------------------
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.custom_listview_allstores, container,
                false);



        // The task reads the saved "allstoresjson" string from these preferences, so they must
        // exist before it starts.
        if (Utils.sharedPreferences == null)
            Utils.setContext(getActivity().getApplicationContext(), false);

        // Stays visible until LoadAllStoresTask.onPostExecute hides it.
        pb = v.findViewById(R.id.progress);
        pb.setVisibility(View.VISIBLE);

        if (names.size() <= 0) {
            // a rebuilt view loads the stores again: start from empty lists
            allStores.clear();
            allpartnersList.clear();
            new LoadAllStoresTask().execute();
        }

        listView = v.findViewById(R.id.storelist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {
                Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
                // The adapter is built from this same sorted list, so the clicked position is the
                // index of the store's map.
                tabintent.putExtra("open_url",allStores.get(position).get("affurl"));
                // Hands the URL to whatever receives the new-tab broadcast, then closes the
                // hosting activity.
                getActivity().sendBroadcast(tabintent);
                // finish this activity
                getActivity().finish();
            }
        });

        return v;
    }

    /**
     * Converts each parsed model into a map with the keys name, points, affurl, mobile, tablet and
     * payout, turning the integer fields into decimal strings. It appends to allStores rather than
     * replacing it, sorts, and returns that same list.
     */
    public ArrayList<HashMap<String, String>> getAllStores() {
        for (int m = 0; m < allpartnersList.size(); m++) {
            String storename = allpartnersList.get(m).getName();
            String perkspoint = Integer.toString(allpartnersList.get(m).getpointsperDollar());
            String affurl = allpartnersList.get(m).getaffiliateURL();
            String mobile = Integer.toString(allpartnersList.get(m).getMobile());
            String tablet = Integer.toString(allpartnersList.get(m).getTablet());
            String payouttype = allpartnersList.get(m).getpayoutType();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", storename);
            map.put("points", perkspoint);
            map.put("affurl", affurl);
            map.put("mobile", mobile);
            map.put("tablet", tablet);
            map.put("payout", payouttype);
            allStores.add(map);
        }

        // sort arraylist
        Collections.sort(allStores, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> a,
                               HashMap<String, String> b) {

                int result = 0; // Initialise
                // A null map compares equal to anything, so it keeps its place relative to its
                // neighbours.
                if (a != null && b != null) {// Perform Null checks.
                    result = a.get("name").compareToIgnoreCase(b.get("name"));
                    // Only the sign matters to the sort, so the difference is clamped to -1, 0 or
                    // 1.
                    result = result == 0 ? 0 : (result > 0 ? 1 : -1);
                }

                return result;
            }
        });
        return allStores;
    }

    /**
     * -----------------------------------------------------------------------
     * Function: LoadAllStoresTask - asynctask
     * -----------------------------------------------------------------------
     **/
    private class LoadAllStoresTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                JsonFactory jfactory = new JsonFactory();

                /*** read from saved json or bundled raw file ***/
                JsonParser jParser = null;
                // An empty string (the default when the key is missing) means nothing was saved,
                // so the bundled raw file is read instead.
                String sp_jsonstring = Utils.sharedPreferences.getString("allstoresjson", "");
                if (sp_jsonstring.equals("")) {
                    jParser = jfactory
                            .createParser(v.getResources()
                                    .openRawResource(R.raw.json));
                } else {
                    jParser = jfactory.createParser(sp_jsonstring);
                }
                String fieldname;

                // Expects a top-level object whose member values are flat store objects. The first
                // pass consumes the top-level START_OBJECT and the first key; later passes consume
                // a key and its START_OBJECT. The loop ends when it reaches the top-level closing
                // brace.
                while (jParser.nextToken() != JsonToken.END_OBJECT) {
                    // Steps past the second token of the pair, so the inner loop begins inside the
                    // store's fields.
                    jParser.nextToken();
                    // each store starts from empty fields, not from the previous store's
                    status = name = tld = affiliateURL = is_featured = merchant_checkoutURL = logo = pointsperDollar = mobile = tablet = "";
                    payout = "Commission";
                    // Reads one store up to its closing brace; a nested object inside a store
                    // would end this loop at the nested closing brace.
                    while (jParser.nextToken() != JsonToken.END_OBJECT) {
                        // Each matched branch advances to the value token itself, so that value is
                        // not visited again by the loop; unmatched fields are passed over token by
                        // token.
                        fieldname = jParser.getCurrentName();
                        if (fieldname != null) {
                            if ("name".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    name = jParser.getText();
                                else
                                    name = "";
                            }
                            if ("tld".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    tld = jParser.getText();
                                else
                                    tld = "";
                            }

                            // A store without a payoutType keeps the default "Commission" set
                            // before the field loop.
                            if ("payoutType".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    payout = jParser.getText();
                                else
                                    payout = "Commission";
                            }


                            if ("affiliateurl".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    affiliateURL = jParser.getText();
                                else
                                    affiliateURL = "";
                            }

                            if ("logo".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    logo = jParser.getText();
                                else
                                    logo = "";
                            }

                            if ("pointsperdollar".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    pointsperDollar = jParser.getText();
                                else
                                    pointsperDollar = "";
                            }

                            if ("is_featured".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    is_featured = jParser.getText();
                                else
                                    is_featured = "";
                            }

                            if ("merchant_checkouturl".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    merchant_checkoutURL = jParser.getText();
                                else
                                    merchant_checkoutURL = "";
                            }

                            if ("status".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    status = jParser.getText();
                                else
                                    status = "";
                            }

                            if ("mobile".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    mobile = jParser.getText();
                                else
                                    mobile = "";
                            }

                            if ("tablet".equals(fieldname)) {
                                jParser.nextToken();
                                if (jParser.getText() != null)
                                    tablet = jParser.getText();
                                else
                                    tablet = "";
                            }

                        }
                    }

                    /** add object to list: the store ends at its closing brace; one with a bad number is left out **/
                    try {
                        // is_featured, pointsperdollar, mobile and tablet must all parse as
                        // integers. A store missing, say, "tablet" keeps "" there, parseInt
                        // throws, and only that store is dropped.
                        allpartnersList.add(new AllPartnersModel(status,
                                name, tld, affiliateURL, Integer
                                .parseInt(is_featured), merchant_checkoutURL,
                                logo, Integer.parseInt(pointsperDollar), Integer
                                .parseInt(mobile), Integer
                                .parseInt(tablet), payout));
                    } catch (NumberFormatException e) {
                    }
                }
                jParser.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after parsing, so the maps are built and sorted before the
            // adapter reads them.
            getAllStores();
            listView.setAdapter(new ListViewAllStoresAdapter(allStores, getActivity()));
            listView.requestLayout();
            listView.setFastScrollEnabled(true);
            pb.setVisibility(View.GONE);
        }
    }
}

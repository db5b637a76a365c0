/*
 * Shows an alphabetical list of partner stores flagged for mobile and opens the affiliate link of
 * a tapped store. onCreateView binds the list to mobileStores. While the static names list is
 * empty, it also clears both lists and starts LoadMobileStoresTask. The task streams the store
 * JSON into AllPartnersModel objects, reading it from the allstoresjson preference or the bundled
 * raw resource. Its onPostExecute calls getMobileStores to copy the mobile stores into
 * mobileStores as sorted string maps, then refreshes the list. A tap broadcasts a new-tab request
 * with that store's affurl and finishes the activity.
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
import com.obdarex.perkmobile.adapters.ListViewMobileAdapter;
import com.obdarex.perkmobile.models.AllPartnersModel;
import com.obdarex.perkmobile.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MobileFragment extends Fragment {
	View v;
	ProgressBar pb;
	ArrayList<HashMap<String, String>> mobileStores = new ArrayList<HashMap<String, String>>();
	ArrayList<AllPartnersModel> allpartnersList = new ArrayList<AllPartnersModel>();
	/**
	 * Scratch values for the store being parsed, written by LoadMobileStoresTask. They are static,
	 * so every instance of this class shares them, apart from FeaturedFragment's own set.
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
	
	/**
	 * Public and static, so it is shared by every instance and outlives any one fragment. Its size
	 * alone decides whether onCreateView loads stores.
	 */
	public static List<String> names = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		
		v = inflater.inflate(R.layout.custom_listview_mobile, container, false);
		
		 // LoadMobileStoresTask reads Utils.sharedPreferences, so it has to exist before the task
		 // starts.
		 if(Utils.sharedPreferences == null){
	        	Utils.setContext(getActivity().getApplicationContext(), false);
	    	}
		pb = v.findViewById(R.id.progress);
		

		pb.setVisibility(View.VISIBLE);
		// While names has entries, no task runs and mobileStores is shown as it stands.
		if(names.size() <= 0){
			// a rebuilt view loads the stores again: start from empty lists
			mobileStores.clear();
			allpartnersList.clear();
			new LoadMobileStoresTask().execute();
		}
		
		ListView list = v.findViewById(R.id.storelist);
		// The adapter is given mobileStores itself. onPostExecute fills and sorts that list and
		// then calls notifyDataSetChanged on this adapter.
		final ListViewMobileAdapter storesAdapter = new ListViewMobileAdapter(mobileStores, getActivity());
		list.setAdapter(storesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
				// i indexes mobileStores, which getMobileStores sorts by name, so rows and indexes
				// follow the sorted order.
				tabintent.putExtra("open_url",mobileStores.get(i).get("affurl"));
				getActivity().sendBroadcast(tabintent);
				getActivity().finish();
				
			}
		});
		
		
		return v;
	}
	
	/**
	 * Appends one map for each parsed store whose mobile flag is 1, with keys name, points,
	 * affurl, mobile, tablet and payout, then sorts the whole list. Flags become text, so mobile
	 * is "1" here and tablet is whatever was parsed, such as "0". It appends rather than rebuilds,
	 * so the clear in onCreateView is what keeps a reload from listing stores twice.
	 */
	public ArrayList<HashMap<String, String>> getMobileStores() {

		for (int i = 0; i < allpartnersList.size(); i++) {
			if (allpartnersList.get(i).getMobile() == 1) {

				String name = allpartnersList.get(i).getName();
				String points = Integer.toString(allpartnersList.get(i).getpointsperDollar());
				String aff_url = allpartnersList.get(i).getaffiliateURL();
				String payouttype = allpartnersList.get(i).getpayoutType();

				HashMap<String, String> map = new HashMap<String, String>();
				if(name.equals("Sprint")){
					
				}
				
				map.put("name", name);
				map.put("points", points);
				map.put("affurl", aff_url);
				map.put("mobile", Integer.toString(allpartnersList.get(i).getMobile()));
				map.put("tablet", Integer.toString(allpartnersList.get(i).getTablet()));
				map.put("payout", payouttype);
				
				mobileStores.add(map);

			}

		}
		// Orders by name ignoring case, with the result folded to -1, 0 or 1. Comparing "amazon"
		// with "Best Buy" gives -1 because 'a' comes before 'b' once case is dropped. A null map
		// counts as equal, and since Collections.sort is stable, equal names keep parse order.
		Collections.sort(mobileStores, new Comparator<HashMap<String, String>>() {
		    public int compare(HashMap<String, String> left, HashMap<String, String> right) {
		        if (left == null || right == null) return 0;
		        int result = (left.get("name").compareToIgnoreCase(right.get("name")));
		        return result == 0 ? 0 : result > 0 ? 1 : -1;
		    }
		});
		return mobileStores;
	}
	
	/**
	 * Parses every store off the main thread. It returns "" on success or null after any
	 * exception.
	 */
	private class LoadMobileStoresTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			JsonFactory jfactory = new JsonFactory();
	        JsonParser jParser;
	        String s;
			try {
				
				// An empty or missing allstoresjson preference falls back to the JSON bundled as
				// R.raw.json.
				String data = Utils.sharedPreferences.getString("allstoresjson", "");
				if(data.equals("")){
					jParser = jfactory.createParser(v.getResources().openRawResource(R.raw.json));
				}
				else{
					jParser = jfactory.createParser(data);
				}
				// The walk expects a top-level object of flat store objects. Each pass reads one
				// store's key and opening brace across this call and the next, except the first,
				// which reads the root's opening brace here. The loop stops at the root's closing
				// brace.
				while (jParser.nextToken() != JsonToken.END_OBJECT) {			
					jParser.nextToken();
					// each store starts from empty fields, not from the previous store's
					status = name = tld = affiliateURL = is_featured = merchant_checkoutURL = logo = pointsperDollar = mobile = tablet = "";
					// Only payout has a non-empty default, Commission, kept when a store has no
					// payoutType.
					payout = "Commission";
					// Each matched name is followed by a nextToken onto its value. getText also
					// returns a number's digits, so a repeated field keeps its last value and
					// unnamed scalar fields are stepped over.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {
						String fieldname = jParser.getCurrentName();
						if (fieldname != null) {
							if ("name".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	name = jParser.getText();
				                }
				                else{
				                	name = "";
				                }
				            }
							if ("payoutType".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	payout = jParser.getText();
				                }
				                else{
				                	payout = "Commission";
				                }
				                
				            }
							if ("tld".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	tld = jParser.getText();
				                }
				                else{
				                	tld = "";
				                }
				                
				            }
				            if ("affiliateurl".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	affiliateURL = jParser.getText();
				                }
				                else{
				                	affiliateURL = "";
				                }
				            }
				            if ("logo".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	logo = jParser.getText();
				                }
				                else{
				                	logo = "";
				                }
				            }
				            if ("pointsperdollar".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	pointsperDollar = jParser.getText();
				                }
				                else{
				                	pointsperDollar = "";
				                }
				            }
				            if ("is_featured".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	is_featured = jParser.getText();
				                }
				                else{
				                	is_featured = "";
				                }
				            }
				            if ("merchant_checkouturl".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	merchant_checkoutURL = jParser.getText();
				                }
				                else{
				                	merchant_checkoutURL = "";
				                }
				            }
				            if ("status".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	status = jParser.getText();
				                }
				                else{
				                	status = "";
				                }
				            }
				            if ("mobile".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	mobile = jParser.getText();
				                }
				                else{
				                	mobile = "";
				                }
				            }
				            if ("tablet".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	tablet = jParser.getText();
				                }
				                else{
				                	tablet = "";
				                }
				            }
							}
						}
					// the store ends at its closing brace; one with a bad number is left out
					try {
						// is_featured, pointsperdollar, mobile and tablet must parse as whole
						// numbers. A missing field left at "", or a value like "2.5", throws here.
						allpartnersList.add(new AllPartnersModel(status,name,tld,affiliateURL,Integer.parseInt(is_featured),merchant_checkoutURL,logo,Integer.parseInt(pointsperDollar),Integer.parseInt(mobile),Integer.parseInt(tablet),payout));
					} catch (NumberFormatException e) {
					}
					} 
			
				jParser.close();
				s = "";
				
			} 
			catch (Exception e) {
				
				e.printStackTrace();
				s = null;
			}
			
			
			return s;

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs whatever the task returned, so after a failed read the stores kept before the
			// error are still listed.
			getMobileStores();
			((ListViewMobileAdapter) ((ListView) v.findViewById(R.id.storelist)).getAdapter()).notifyDataSetChanged();
			pb.setVisibility(View.GONE);
		}
	}
	
	

}

/*
 * Shows a grid of featured partner stores and opens the affiliate link of a tapped store.
 * onCreateView clears both lists, starts LoadFeaturedStoresTask and binds the grid to
 * featuredStores. The task streams the store JSON into AllPartnersModel objects in
 * allpartnersList. That JSON comes from the allstoresjson preference or a bundled raw resource.
 * Its onPostExecute then calls getFeaturedStores, which copies the featured stores into
 * featuredStores as string maps and refreshes the grid. A tap broadcasts a new-tab request
 * carrying that store's affurl and finishes the activity.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.adapters.ImageAdapter;
import com.obdarex.perkmobile.models.AllPartnersModel;
import com.obdarex.perkmobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturedFragment extends Fragment {
	View v;
	GridView gridView;
	ProgressBar pb;
	ImageView no_result_found;
	ArrayList<HashMap<String, String>> featuredStores = new ArrayList<HashMap<String, String>>();
	ArrayList<AllPartnersModel> allpartnersList = new ArrayList<AllPartnersModel>();
	
	/**
	 * Scratch values for the store currently being parsed, written by LoadFeaturedStoresTask.
	 * Being static, they are shared by every instance of this class rather than held per fragment.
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


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.custom_image_grid, container, false);
		
        // LoadFeaturedStoresTask reads Utils.sharedPreferences, so it has to be set up before the
        // task is started below.
        if(Utils.sharedPreferences == null){
        	Utils.setContext(getActivity().getApplicationContext(), false);
    	}

		pb = v.findViewById(R.id.progress);

		pb.setVisibility(View.VISIBLE);
		no_result_found = v.findViewById(R.id.noresult);
		// a rebuilt view loads the stores again: start from empty lists
		featuredStores.clear();
		allpartnersList.clear();
		// onPostExecute runs on the main thread, so it can only run after this method returns. By
		// then gridView and its adapter are set.
		new LoadFeaturedStoresTask().execute();
		gridView = v.findViewById(R.id.gridview);

		if(gridView.getAdapter() == null)
        {
			// The adapter is given featuredStores itself. onPostExecute fills that list in place
			// and then calls notifyDataSetChanged so the grid picks up the new items.
			gridView.setAdapter(new ImageAdapter(getActivity(), featuredStores));
        }
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent tabintent = new Intent(
						MobileLauncherActivity.PERK_CREATE_NEW_TAB);				
				// position indexes featuredStores, the list handed to the adapter. The affurl
				// entry is the affiliate URL stored there by getFeaturedStores.
				tabintent.putExtra("open_url", featuredStores.get(position).get("affurl"));
				getActivity().sendBroadcast(tabintent);
				getActivity().finish();
			}

		});
		
		
		return v;
	}

	/**
	 * Appends one map for each parsed store whose featured flag is 1, in parse order, with keys
	 * name, points, affurl, logo and payout. Points become text, so 3 gives "3". It appends rather
	 * than rebuilds, so the clear in onCreateView is what keeps a reload from doubling the grid.
	 * It changes views, which is why it is called from onPostExecute on the main thread.
	 */
	public ArrayList<HashMap<String, String>> getFeaturedStores() {

				for (int i = 0; i < allpartnersList.size(); i++) {
					if (allpartnersList.get(i).getisFeatured() == 1) {

						String name = allpartnersList.get(i).getName();
						String points = Integer.toString(allpartnersList.get(i).getpointsperDollar());
						String logo = allpartnersList.get(i).getLogo();
						String aff_url = allpartnersList.get(i).getaffiliateURL();
						String payouttype = allpartnersList.get(i).getpayoutType();

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("points", points);
						map.put("affurl", aff_url);
						map.put("logo", logo);
						map.put("payout", payouttype);
						featuredStores.add(map);

					}

				}
				
				// No featured store hides the grid and shows the no-result image. This includes a
				// read that failed before any store was kept.
				if(featuredStores.isEmpty()){
					gridView.setVisibility(View.GONE);
					no_result_found.setVisibility(View.VISIBLE);
				}
		
		return featuredStores;

	}
	/**
	 * Parses every store off the main thread. It returns "" on success or null after any
	 * exception.
	 */
	private class LoadFeaturedStoresTask extends AsyncTask<String, Void, String> {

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
				
				System.out.println("data in featured "+data);
				// The walk expects a top-level object whose members are flat objects, one per
				// store. The first pass reads the root's opening brace here and the first store's
				// key on the next call. Later passes read a store's key here and its opening brace
				// on the next call. The loop stops at the root's closing brace.
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					
					jParser.nextToken();
					// each store starts from empty fields, not from the previous store's
					status = name = tld = affiliateURL = is_featured = merchant_checkoutURL = logo = pointsperDollar = mobile = tablet = "";
					// Only payout has a non-empty default. A store with no payoutType, or with
					// null text for it, keeps Commission.
					payout = "Commission";
					// Each matched field name is followed by a nextToken onto its value. getText
					// also returns a number's digits, so "pointsperdollar": 3 is kept as "3". A
					// repeated field keeps its last value, and scalar fields not named here are
					// stepped over.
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
							if ("tld".equals(fieldname)) {
				                jParser.nextToken();
				                if(jParser.getText() != null){
				                	tld = jParser.getText();
				                }
				                else{
				                	tld = "";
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
				                
				                System.out.println("frag "+name);
				            }
							}
						}
					// the store ends at its closing brace; one with a bad number is left out
					try {
						// is_featured, pointsperdollar, mobile and tablet are each parsed as whole
						// numbers. A field that was missing stays "", and that or a value like
						// "2.5" throws here.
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

			// The task's result is not checked. After a failed read this still shows the stores
			// kept before the error, or the no-result image.
			getFeaturedStores();
			((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
			pb.setVisibility(View.GONE);
		}
	}

	
}

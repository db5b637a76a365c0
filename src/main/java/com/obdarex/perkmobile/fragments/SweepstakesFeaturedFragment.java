/*
 * Shows only the featured sweepstakes in a two-column grid, fetched from the same endpoint as the
 * all-items screen. On view creation it checks for a network, shows a progress bar and starts a
 * background GET. The answer arrives on the main thread and is parsed into static lists of all and
 * featured items, and the featured list is bound to the grid. The two static getters return those
 * same list objects, so a caller sees the latest parse. A tapped cell opens the detail screen with
 * type "FEATURED" and its position in the featured list.
 */
package com.obdarex.perkmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.SweepstakesDetailActivity;
import com.obdarex.perkmobile.adapters.SweepstakesAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.SweepstakesModel;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SweepstakesFeaturedFragment extends Fragment
{

	View v;
	ProgressBar pb;
	/**
	 * Shared by all instances of this class and kept between views. It is refilled in server order
	 * on each non-empty parse.
	 */
	private static ArrayList<SweepstakesModel> allsweeps = new ArrayList<SweepstakesModel>();
	/**
	 * A subset of allsweeps holding the same objects, in the order they appear there.
	 */
	private static ArrayList<SweepstakesModel> sweepsFeatured = new ArrayList<SweepstakesModel>();
	/**
	 * A new instance is made for each created view and is read by the background task.
	 */
	private static WebService _webServices;
	GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.sweepstake_giftcard_fragement, container, false);
		
		// Initialises the shared preferences in Utils only if nothing has set them yet.
		if (Utils.sharedPreferences == null)
		{
			Utils.setContext(getActivity().getApplicationContext(), false);
		}

		pb = v.findViewById(R.id.progress);

		_webServices = new WebService(getActivity().getApplicationContext());

		// The column count and click listener are set only inside this branch, so offline the grid
		// keeps its layout defaults and reacts to no taps.
		if (isNetworkAvailable())
		{

			pb.setVisibility(View.VISIBLE);

			gridView = v.findViewById(R.id.grid);

			gridView.setNumColumns(2);
			

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{

					// The position indexes sweepsFeatured, since that is the list bound to the
					// grid.
					Intent intent = new Intent(getActivity(), SweepstakesDetailActivity.class);
					intent.putExtra("TYPE", "FEATURED");
					intent.putExtra("INDEX", position);
					startActivity(intent);

				}
			});

			new getSweepstakes().execute();
			

		} else
		{
			Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_LONG).show();
		}

		return v;
	}

	/**
	 * Returns the shared list itself, not a copy. It is empty until a fetch succeeds, and it
	 * changes whenever a later fetch clears or refills it.
	 */
	public static ArrayList<SweepstakesModel> getAllsweeps()
	{
		return allsweeps;
	}

	/**
	 * Returns the same list object the grid shows. Callers see it emptied when a request fails.
	 */
	public static ArrayList<SweepstakesModel> getFeaturesweeps()
	{
		return sweepsFeatured;
	}

	/**
	 * Returns true when any network is reported active and false when getActiveNetworkInfo returns
	 * null.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	private class getSweepstakes extends AsyncTask<String, Void, String>
	{

		/**
		 * Requests the same endpoint as the all-items screen. A thrown exception is printed and
		 * null is returned.
		 */
		@Override
		protected String doInBackground(String... arg0)
		{
			String s = null;
			try
			{
				s = _webServices.getAPIResponseWithGet(UrlConstants.SWEEPSTAKE_API_ALL, "", false);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (getActivity() == null)
			{
				return; // the fragment left its screen before the answer came
			}
			// Hidden before the result is checked, so it disappears whatever the outcome.
			pb.setVisibility(View.GONE);

			// Null means the request failed: both lists are emptied and no adapter is set.
			if (result == null)
			{
				sweepsFeatured.clear();
				allsweeps.clear();
				Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
			} else
			{
				try
				{

					JSONObject jObject = new JSONObject(result);

					// An error status only shows the optional message; the lists are left as they
					// were.
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error"))
					{
						if (jObject.has("message"))
						{
							Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} else
					{
						// The data value is taken as text and reparsed, and it must contain a
						// sweepstakes array.
						JSONObject jData = new JSONObject(jObject.getString("data"));
						JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
											    
					    // An empty array leaves the previous lists in place, and they are bound to
					    // the grid again below.
					    if(jSweepstakesArray.length() > 0){
					    	sweepsFeatured.clear();
					    	allsweeps.clear();
					    }
						
						for (int i = 0; i < jSweepstakesArray.length(); i++)
						{
							JSONObject objJson = jSweepstakesArray.getJSONObject(i);

							// One model is built per entry, with "0" for fields its type does not
							// use. For example, type "entry" without numberofentries gives the
							// last four arguments "0", its entriesremaining, "0", "0". Any other
							// type with numberofentries 10 gives "10", "0", "0", "0". A missing
							// key throws and ends parsing.
							if (objJson.has("numberofentries"))
							{
								if (objJson.getString("type").equals("entry"))
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), objJson.getString("numberofentries"), objJson
											.getString("entriesremaining"), "0", "0"));
								else if (objJson.getString("type").equals("time"))
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), objJson.getString("numberofentries"), "0", objJson
											.getString("timeremaining"), objJson.getString("end_time")));
								else
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), objJson.getString("numberofentries"), "0", "0",
											"0"));
							} else
							{
								if (objJson.getString("type").equals("entry"))
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), "0", objJson.getString("entriesremaining"), "0",
											"0"));
								else if (objJson.getString("type").equals("time"))
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), "0", "0", objJson.getString("timeremaining"), objJson
											.getString("end_time")));
								else
									allsweeps.add(new SweepstakesModel(objJson.getString("uuid"), objJson.getString("type"), objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
											.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), "0", "0", "0", "0"));

							}

							// Here featured is read as a boolean rather than compared as text.
							// org.json's getBoolean accepts true or false, or their text in any
							// case; any other value throws JSONException and stops parsing in the
							// catch below. allsweeps.get(i) is the item just appended.
							if (objJson.getBoolean("featured"))
							{
								sweepsFeatured.add(allsweeps.get(i));
							}

						}
						
					
						// Only featured items are shown, so a grid position equals the index in
						// sweepsFeatured that is passed to the detail screen.
						gridView.setAdapter(new SweepstakesAdapter(getActivity(), sweepsFeatured));
					}
				} catch (Exception e)
				{
					// JSON errors end here with a printed trace. Items parsed before the error
					// stay in the lists, and the grid gets no new adapter.
					e.printStackTrace();
				}
			}
		}

	}
}

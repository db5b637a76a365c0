/*
 * Lists the browsing history stored by DBHandlerHistory and lets the user reopen an entry or wipe
 * everything. onCreateView loads itemList once and hands it to a ListViewHistoryAdapter. Tapping a
 * row broadcasts a new-tab request with that entry's URL and finishes the activity. The clear
 * button asks for confirmation, empties the list view at once and runs ClearHistory in the
 * background. ClearHistory drops the history table, clears the WebView's saved form, HTTP-auth and
 * login data, and deletes the cache directory through deleteDir.
 */
package com.obdarex.perkmobile.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.adapters.ListViewHistoryAdapter;
import com.obdarex.perkmobile.handlers.DBHandlerHistory;
import com.obdarex.perkmobile.models.ContextHolder;
import com.obdarex.perkmobile.models.HistoryItem;
import com.obdarex.perkmobile.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment{
	View v;
	AlertDialog.Builder myAlertDialog;
	ProgressDialog progressDialog;
	DBHandlerHistory dbhistory;
	List<HistoryItem> itemList = new ArrayList<HistoryItem>();
	ListView listView;
	
	/**
	 * Replaces itemList with a new list from the database. It is called before the adapter is
	 * built, so the adapter gets the loaded list rather than the empty initial one.
	 */
	private void getAllHistoryData(){
		itemList = dbhistory.getAllHistoryItems();
		
		
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(Utils.sharedPreferences == null){
        	Utils.setContext(getActivity().getApplicationContext(), false);
    	}
		 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        v =	LayoutInflater.from(getActivity()).inflate(R.layout.custom_listview_history,null);
		
		LinearLayout clearHistory = v.findViewById(R.id.clear_history);
		dbhistory = new DBHandlerHistory(ContextHolder.getContext());
		getAllHistoryData();
		
		listView = v.findViewById(R.id.list);
		
		final ListViewHistoryAdapter historyAdapter = new ListViewHistoryAdapter(itemList, getActivity(), "history");
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
				// i indexes itemList, the same list given to the adapter.
				tabintent.putExtra("open_url",itemList.get(i).getUrl());
				getActivity().getApplicationContext().sendBroadcast(tabintent);
				getActivity().finish();
				
			}
		});
		
		clearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				
				ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
				 myAlertDialog = new AlertDialog.Builder(cw);
				 myAlertDialog.setMessage(getResources().getString(R.string.clearhistorymessage2));
				 myAlertDialog.setPositiveButton("Clear",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						if(((ListView)v.findViewById(R.id.list)).getAdapter() != null){
							((BaseAdapter) ((ListView)v.findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();		
						}
						new ClearHistory().execute();
						// Removing the adapter empties the list on screen straight away, before
						// the background delete has finished. itemList itself keeps the old
						// entries.
						listView.setAdapter(null);
					}
				 });
					
				myAlertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
					 
					
				});
				myAlertDialog.show();
				
			}
		});
		
		
		return v;
}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	class ClearHistory extends AsyncTask<Void, Void, Void> {
		

		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
				
      
            // The table is dropped only when it has rows. An empty history goes straight on to the
            // WebView and cache steps.
            int count = dbhistory.getHistoryItemsCount();
            if(count>0){
        	    dbhistory.deleteHistoryTable();
	        }			
            WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(ContextHolder.getContext());

	        // Clear form data
	        webViewDatabase.clearFormData();
	
	        // Clear http auth username password
	        webViewDatabase.clearHttpAuthUsernamePassword();
	        
	        //Clear username password
	        webViewDatabase.clearUsernamePassword();
            //CACHE CLEAR
	        Context context = ContextHolder.getContext();
            // deleteDir removes the cache directory's contents and then the directory itself. Its
            // true or false result is ignored here.
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory())
            {
                deleteDir(dir);
            }
            
            
               return null;
		}
		
		protected void onPostExecute() {
			
		}
		

	}
	/**
	 * Deletes a file, or a directory depth first, returning false at the first entry that cannot
	 * be deleted and leaving the remaining ones in place. For cache/a/b.txt it deletes b.txt, then
	 * a, then cache. If b.txt fails, a and cache are kept and false is returned.
	 */
	public boolean deleteDir(File dir)
	{
	    if (dir!= null && dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success)
	            {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
}

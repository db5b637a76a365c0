/*
 * Shows the signed-in user's bookmarks, fetched from the bookmark web service, and acts on them. A
 * tap opens a bookmark in a new tab; a long press offers open, edit, copy, share and delete. The
 * getBookmarks task fetches the JSON array and appends its items to the static itemList, then sets
 * the adapter. Every reload, whether after an edit returns or after a delete succeeds, first
 * replaces itemList with a fresh list so entries are not duplicated. A successful delete also
 * clears the bookmark state of any open tab showing the deleted URL.
 */
package com.obdarex.perkmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdarex.perkmobile.EditBookmarkActivity;
import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.adapters.BookmarksAdapter;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.models.BookmarkItem;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarksFragment extends Fragment {

    // web services class
    private static WebService _webServices;

    /**
     * Static, so it is shared by all instances; row positions in the list view index into it.
     */
    private static List<BookmarkItem> itemList;
    ListView listView;
    View v;
    /**
     * Written by deleteBookmarkAPI's background step and read by its onPostExecute to find the
     * tabs to update.
     */
    String deletedBookmarkUrl = "";


    /**
     * Loading starts here rather than in onCreateView, so a rebuilt view does not fetch again; it
     * reuses the items already in itemList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize shared preference
        if (Utils.sharedPreferences == null)
            Utils.setContext(getActivity().getApplicationContext(), false);

        // initialize
        itemList = new ArrayList<BookmarkItem>();

        itemList.clear();

        // web services
        _webServices = new WebService(getActivity()
                .getApplicationContext());

        // load the bookmarks
        new getBookmarks().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.custom_listview_bookmarks, container, false);

        listView = v.findViewById(R.id.list);
        listView.setLongClickable(true);

        // When the view is rebuilt after a load, the existing items are shown at once; otherwise
        // getBookmarks sets the adapter when it finishes.
        if (itemList != null && itemList.size() > 0)
            listView.setAdapter(new BookmarksAdapter(itemList, getActivity(), "bookmark"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long arg) {
                Intent tabintent = new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB);
                tabintent.putExtra("open_url", itemList.get(position).getUrl());
                // Sends the new-tab broadcast through the application context, then closes the
                // hosting activity.
                getActivity().getApplicationContext().sendBroadcast(tabintent);
                getActivity().finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int pos, long id) {

                // Wraps the activity in a Holo Light theme so the option dialog uses that style.
                Context ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setTitle(itemList.get(pos).getTitle())
                        .setItems(R.array.bookmarks_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The which index follows the order of entries in
                                // R.array.bookmarks_array: 0 open, 1 edit, 2 copy, 3 share, 4
                                // delete.
                                if (which == 0) {
                                    Intent tabintent = new Intent(
                                            MobileLauncherActivity.PERK_CREATE_NEW_TAB);
                                    tabintent.putExtra("open_url", itemList.get(pos).getUrl());
                                    getActivity().sendBroadcast(tabintent);
                                    // finish this activity
                                    getActivity().finish();
                                } else if (which == 1) {
                                    // open bookmark edit
                                    Intent i = new Intent(getActivity(), EditBookmarkActivity.class);
                                    //set the data to pass
                                    i.putExtra("EXTRA_ID", itemList.get(pos).getID());
                                    i.putExtra("EXTRA_LABEL", itemList.get(pos).getTitle());
                                    i.putExtra("EXTRA_URL", itemList.get(pos).getUrl());
                                    // Request code 501 is the only one onActivityResult acts on.
                                    startActivityForResult(i, 501);

                                } else if (which == 2) {
                                    // get handle to clipboard service
                                    ClipboardManager clipboard = (ClipboardManager)
                                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", itemList.get(pos).getUrl());
                                    clipboard.setPrimaryClip(clip);
                                    // Set toast to indicate to the user the message has been copied
                                    Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                                } else if (which == 3) {
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemList.get(pos).getUrl());
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemList.get(pos).getTitle());
                                    try {
                                        // If no app can take the share intent, the exception is
                                        // ignored and nothing is shown.
                                        getActivity().startActivity(Intent.createChooser(shareIntent, "Share via"));
                                    } catch (ActivityNotFoundException e) {
                                    }
                                } else if (which == 4) {
                                    // The id builds the DELETE path; the URL is kept to clear the
                                    // bookmark state of matching tabs afterwards.
                                    new deleteBookmarkAPI().execute(new String[]{itemList.get(pos).getID(),
                                            itemList.get(pos).getUrl()});
                                }

                            }
                        });

                builder.create();
                builder.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the bookmark.
                return true;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit screen returns RESULT_OK for request 501 and has set
        // UrlConstants._isBookmarkUpdated.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 501) {
                if (UrlConstants._isBookmarkUpdated) {
                    // Resetting the flag stops a later result from triggering another reload.
                    UrlConstants._isBookmarkUpdated = false;

                    // getBookmarks appends to itemList, so a fresh list keeps the reload from
                    // duplicating rows.
                    itemList = new ArrayList<BookmarkItem>();
                    itemList.clear();

                    new getBookmarks().execute();
                }
            }
        }
    }

    /**
     * -----------------------------------------------------------------------
     * Function: deleteBookmarkAPI; Delete a bookmark
     * -----------------------------------------------------------------------
     **/
    private class deleteBookmarkAPI extends AsyncTask<String, Void, String> {

        ProgressDialog _pd;
        /**
         * Stays -1 when no response arrives; onPostExecute relies on this.
         */
        int statusCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // initialize
            Context ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            // The dialog stays up until onPostExecute dismisses it.
            _pd = ProgressDialog.show(ctw, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {


                deletedBookmarkUrl = params[1];

                // Path form is bookmark_url/<access token>/<id>.json; bookmark id 42 gives
                // .../<token>/42.json.
                URL url = new URL(UrlConstants.bookmark_url + "/"
                        + Utils.sharedPreferences.getString("prefAccess_token", "") +
                        "/" + params[0] + ".json");
                HttpURLConnection httpCon = (HttpURLConnection) url
                        .openConnection();
                httpCon.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpCon.setRequestProperty("User-Agent", Utils.gAppUA);
                httpCon.setRequestProperty("Device-Info", MobileLauncherActivity.apiUA);
                httpCon.setRequestMethod("DELETE");
                httpCon.connect();

                // get status code
                statusCode = httpCon.getResponseCode();

                // HttpURLConnection.getInputStream throws for error statuses such as 404; the
                // catch then returns null, while statusCode keeps the real status.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpCon.getInputStream()));
                String temp;
                StringBuilder sb = new StringBuilder();
                while ((temp = in.readLine()) != null) {
                    // Lines are joined with spaces; onPostExecute only checks whether the body is
                    // null.
                    sb.append(temp).append(" ");
                }
                String result = sb.toString();
                in.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String r) {
            if (_pd != null)
                _pd.dismiss();

            // No response
            if (r == null && statusCode != 200) {
                // Reached when no body arrived and the status is not 200. For example, a 404 (body
                // null, status 404) or a failed connection (status still -1) both show this
                // message.
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (statusCode == 200) {

                        // Reloads into a fresh list because getBookmarks appends.
                        itemList = new ArrayList<BookmarkItem>();
                        itemList.clear();
                        new getBookmarks().execute();

                        // Clear the bookmark state of any tab showing the
                        // deleted bookmark
                        for (int k = 0; k < MobileLauncherActivity.mAdapter.getCount(); k++) {
                            // bookmarkByURL check
                            if (deletedBookmarkUrl.equalsIgnoreCase(MobileLauncherActivity.mAdapter
                                    .getItem(k).getWebView()._bookmarkUrl)) {
                                // Clears this tab's bookmark fields when it shows the deleted URL,
                                // compared ignoring case, so the tab no longer marks the page as
                                // bookmarked.
                                MobileLauncherActivity.mAdapter.getItem(k).getWebView()._bookmarkUrl = "";
                                MobileLauncherActivity.mAdapter.getItem(k).getWebView()._bookmarkID = "";
                                MobileLauncherActivity.mAdapter.getItem(k).getWebView()._bookmarkTitle = "";
                                MobileLauncherActivity.mAdapter.getItem(k).getWebView().isBookmark = false;
                            }
                        }
                    } else {
                        // Reached when a body was read but the status is not 200, for example a
                        // 204.
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * -----------------------------------------------------------------------
     * Function: getBookmarks; Get Bookmarks
     * -----------------------------------------------------------------------
     **/
    private class getBookmarks extends AsyncTask<String, Void, String> {

        ProgressDialog _pd;
        /**
         * Stays 0 when the request fails before a response, which leaves r null and leads to "No
         * response".
         */
        int statusCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // initialize
            Context ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            _pd = ProgressDialog.show(ctw, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpClient c = new DefaultHttpClient();
                c.getParams();

                // The access token travels as a query parameter here, not in the path as in the
                // delete request.
                String getURL = UrlConstants.bookmark_url + ".json?access_token="
                        + Utils.sharedPreferences.getString("prefAccess_token", "");
                HttpGet get = new HttpGet(getURL);
                get.setHeader("Device-Info", MobileLauncherActivity.apiUA);

                HttpResponse responseGet = c.execute(get);
                statusCode = responseGet.getStatusLine().getStatusCode();

                if (statusCode == 401) {
                    // After a forced logout the body is still returned and handled by
                    // onPostExecute.
                    Utils.ForceLogout();
                }

                HttpEntity resEntityGet = responseGet.getEntity();
                return EntityUtils.toString(resEntityGet);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            if (_pd != null)
                _pd.dismiss();

            // A 404 shows a notice and binds the current itemList, which is empty after a
            // fresh-list reload, so old rows disappear.
            if (statusCode == 404) {
                Toast.makeText(getActivity(), "Bookmarks not avaliable",
                        Toast.LENGTH_SHORT).show();
                if (itemList != null)
                    listView.setAdapter(new BookmarksAdapter(itemList, getActivity(), "bookmark"));
            } else {
                // No response
                if (r == null) {
                    Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Expects a JSON array of objects with id, url, title and added. getString
                        // throws on a missing key, so the adapter is set only if every object
                        // parses, though earlier items are already in itemList.
                        JSONArray jResArray = new JSONArray(r);
                        for (int j = 0; j < jResArray.length(); j++) {
                            JSONObject jQObj = (JSONObject) jResArray.get(j);
                            BookmarkItem _webItem = new BookmarkItem();
                            _webItem.setID(jQObj.getString("id"));
                            _webItem.setUrl(jQObj.getString("url"));
                            _webItem.setTitle(jQObj.getString("title"));
                            _webItem.setTimestamp(jQObj.getString("added"));
                            // Appends to the current list; callers replace itemList beforehand to
                            // avoid duplicates.
                            itemList.add(_webItem);
                        }

                        listView.setAdapter(new BookmarksAdapter(
                                itemList, getActivity(), "bookmark"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        // an error status with a body that is no list
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}

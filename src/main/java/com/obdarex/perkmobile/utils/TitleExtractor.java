/*
 * Fetches a page's HTML title in the background, then asks the bookmark service whether the page
 * is already bookmarked and opens an edit dialog or an add dialog. doInBackground reads the
 * Content-Type header through getContentTypeHeader and ContentType, decodes about the first 8 K
 * characters of an HTML body in the declared or default charset, and extracts the title with
 * TITLE_TAG. onPostExecute falls back to the URL for the title and, when a token is present,
 * starts _bookmarkCheck. The dialogs start the add, edit or delete tasks, which share the static
 * _webServices, the context and the token.
 */
package com.obdarex.perkmobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.constants.UrlConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleExtractor extends AsyncTask<String, Void, String> {

	/**
	 * url is the page to fetch and the address offered in the add dialog; title is set by
	 * onPostExecute; token is sent with the check, edit and delete calls.
	 */
	String url = "", title = "", token = "";
	Context con;
	/**
	 * Reluctant and DOTALL, so group 1 runs from the first <title> to the next </title> (not to
	 * the last, such as an inline icon's), across line breaks and in any letter case.
	 */
	private static final Pattern TITLE_TAG = Pattern
			.compile("\\<title>(.*?)\\</title>", Pattern.CASE_INSENSITIVE
					| Pattern.DOTALL);
	/**
	 * Static, so each new TitleExtractor replaces the instance that the add and edit tasks of
	 * every instance use.
	 */
	private static WebService _webServices;
	Boolean checkBookmark = false;
	public TitleExtractor(Context context, String url, String pref_token) {
		con = context;
		this.url = url;
		this.token = pref_token;
		_webServices = new WebService(context);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... strings) {
		try {
			URL url = new URL(this.url);
			URLConnection con = url.openConnection();
			// Null when no header is named exactly Content-Type; the next line then throws, and
			// the catch below turns that into null.
			ContentType contentType = getContentTypeHeader(con);

			// Compares only the part before any semicolon, and exactly, so "text/html;
			// charset=UTF-8" passes but "TEXT/HTML" or any other type gives null.
			if (contentType.contentType.equals("text/html")) {
				Charset charset = getCharset(contentType);
				if (charset == null)
					charset = Charset.defaultCharset();

				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, charset));

				// Counts characters, not bytes, and reads in chunks of up to 1024. The loop stops
				// once 8192 or more characters are held or the stream ends. For example, eight
				// full reads give 8192 and stop it. A title that starts later is not found.
				int charsToRead = 8192;
				char[] buf = new char[1024];
				int totalRead = 0;
				StringBuilder content = new StringBuilder();

				int n;
				while (totalRead < charsToRead
						&& ((n = reader.read(buf, 0, buf.length)) != -1)) {
					content.append(buf, 0, n);
					totalRead += n;
				}
				reader.close();

				Matcher matcher = TITLE_TAG.matcher(content);
				// Runs of whitespace and angle brackets collapse to one space, so "<title>\n  My
				// Page\n</title>" yields "My Page".
				return matcher.find() ? matcher.group(1).replaceAll(
						"[\\s\\<>]+", " ").trim() : null;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String page_title) {
		try {
			this.title = page_title;
		} catch (Exception e) {
			this.title = this.url;
		}
		// A null or empty title falls back to the URL, so the add dialog always has a name to
		// show.
		if (page_title==null || page_title.equals("")) {
			this.title = this.url;
		}
		// With an empty token, the check is skipped and no dialog appears; otherwise the check
		// gets the token and the page URL.
		if(token.length()>0){
			new _bookmarkCheck().execute(token, this.url);
		}
	}
	
	/**
	 * Same steps as doInBackground, but run synchronously, with failures passed to the caller
	 * instead of turned into null, so it must not run on the main thread.
	 */
	public static String getPageTitle(String url) throws IOException {
		URL u = new URL(url);
		URLConnection uc = u.openConnection();
		ContentType contentType = getContentTypeHeader(uc);
		if (contentType.contentType.equals("text/html")) {
			Charset charset = getCharset(contentType);
			if (charset == null)
				charset = Charset.defaultCharset();

			InputStream in = uc.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, charset));

			int charsToRead = 8192;
			char[] buf = new char[1024];
			int totalRead = 0;
			StringBuilder content = new StringBuilder();

			int n;
			while (totalRead < charsToRead
					&& ((n = reader.read(buf, 0, buf.length)) != -1)) {
				content.append(buf, 0, n);
				totalRead += n;
			}
			reader.close();

			Matcher m = TITLE_TAG.matcher(content);
			return m.find() ? m.group(1).replaceAll("[\\s\\<>]+", " ").trim()
					: null;
		} else {
			return null;
		}
	}

	/**
	 * Null when there is no header, no charset parameter, or a charset the runtime does not
	 * support; callers then use the platform default.
	 */
	private static Charset getCharset(ContentType contentType) {
		if (contentType != null && contentType.charsetName != null
				&& Charset.isSupported(contentType.charsetName)) {
			return Charset.forName(contentType.charsetName);
		} else {
			return null;
		}
	}

	/**
	 * Splits a Content-Type value into the media type before the first semicolon and an optional
	 * charset name; "text/html; charset=ISO-8859-1" gives "text/html" and "ISO-8859-1", while
	 * "text/html" alone leaves charsetName null.
	 */
	private static final class ContentType {

		private static final Pattern CHARSET_HEADER = Pattern.compile(
				"charset=([-_a-zA-Z0-9]+)", Pattern.CASE_INSENSITIVE
						| Pattern.DOTALL);

		private String contentType;
		private String charsetName;

		private ContentType(String contentType) {
			if (contentType == null) {
				throw new IllegalArgumentException(
						"ContentType must be constructed with a not-null headerValue");
			}
			int semicolonIndex = contentType.indexOf(";");
			if (semicolonIndex != -1) {
				this.contentType = contentType.substring(0, semicolonIndex);
				// The charset is looked for only when a semicolon exists, and the first charset=
				// anywhere in the value wins.
				Matcher m = CHARSET_HEADER.matcher(contentType);
				if (m.find()) {
					this.charsetName = m.group(1);
				}
			} else {
				this.contentType = contentType;
			}
		}
	}

	/**
	 * Walks the headers by index and continues while either key or value is non-null, so an entry
	 * with a null key, such as a status line at index 0, does not end the walk. Header names are
	 * matched in any letter case, as HTTP defines them.
	 */
	private static ContentType getContentTypeHeader(URLConnection con) {
		int i = 0;
		boolean moreHeaders = true;
		do {
			String headerName = con.getHeaderFieldKey(i);
			String headerValue = con.getHeaderField(i);
			if (headerName != null && headerName.equalsIgnoreCase("Content-Type")) {
				return new ContentType(headerValue);
			}

			i++;
			moreHeaders = headerName != null || headerValue != null;
		} while (moreHeaders);

		return null;
	}
	
	/**
	 * Creates a bookmark from params[0] as URL and params[1] as title, inserted into the body as
	 * given; the access token comes from shared preferences, not from the token field.
	 */
	private class addBookmarkAPI extends
	AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				response = _webServices.getAPIResponse(
						UrlConstants.bookmark_url + ".json",
						"access_token="
								+ Utils.sharedPreferences.getString(
										"prefAccess_token", "")
								+ "&title=" + URLEncoder.encode(params[1], "UTF-8") + "&url="
								+ URLEncoder.encode(params[0], "UTF-8"), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject jResObj = new JSONObject(result);
					// A reply with an id counts as success and shows nothing, and a null reply
					// also shows nothing.
					if(jResObj.has("id")){
						
					}else{
						Toast.makeText(con,
								"Error while adding bookmark", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// no answer (an empty reply) or one that is no JSON: nothing was saved
				Toast.makeText(con, "Error while adding bookmark", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	/**
	 * Updates the bookmark whose id is params[0], sending params[1] as title and params[2] as URL;
	 * the id goes in both the path and the body.
	 */
	private class editBookmarkAPI extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				response = _webServices
						.getAPIResponse(UrlConstants.bookmark_url + "/"
								+ params[0] + ".json",
								"access_token=" + token + "&bookmark_id="
										+ params[0] + "&title=" + URLEncoder.encode(params[1], "UTF-8") + "&url=" + URLEncoder.encode(params[2], "UTF-8"), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null reply and a reply without an id both show the same error toast.
				if (result != null) {
					JSONObject jResObj = new JSONObject(result);
					if (jResObj.has("id")) {
						
					} else {
						Toast.makeText(con, "Error while updating bookmark",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(con, "Error while updating bookmark",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// no answer (an empty reply) or one that is no JSON: nothing was updated
				Toast.makeText(con, "Error while updating bookmark", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends a DELETE to bookmark_url/<first arg>/<second arg>.json, and the dialog passes the
	 * token and the bookmark id; statusCode stays -1 when no response arrives.
	 */
	private class deleteBookmarkAPI extends
			AsyncTask<String, Void, String> {
		int statusCode = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... uri) {
			String result = null;
			try {
				URL webServiceURL = new URL(UrlConstants.bookmark_url + "/" + uri[0] + "/" + uri[1] + ".json");
				HttpURLConnection conn = (HttpURLConnection) webServiceURL
						.openConnection();
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("User-Agent", Utils.gAppUA);
				conn.setRequestMethod("DELETE");
				conn.connect();
				// Read before the body, so onPostExecute can judge the call even when
				// getInputStream throws on an error status.
				statusCode = conn.getResponseCode();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String temp = "";

				while ((temp = in.readLine()) != null) {
					sb.append(temp).append(" ");
				}
				result = sb.toString();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both branches show the same toast whenever statusCode is not 200, so the outcome
			// depends only on the status.
			if (result == null && statusCode != 200) {
				Toast.makeText(con,
						"Error while removing bookmark", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					if (statusCode != 200) {
						Toast.makeText(con,
								"Error while removing bookmark", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Opens an edit dialog for a 200 reply whose JSON has an id and does nothing for a 200 reply
	 * without one or for a 401. Every other status, including -1 after a failed request, opens the
	 * add dialog.
	 */
	private class _bookmarkCheck extends AsyncTask<String, Void, String> {
		int statusCode = -1;

		@Override
		protected String doInBackground(String... strings) {
			String respTxt = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams();

				String getURL = UrlConstants.bookmark_url + ".json?access_token=" + strings[0] + "&url=" + URLEncoder.encode(strings[1], "UTF-8");
				HttpGet get = new HttpGet(getURL);
				get.setHeader("Device-Info", MobileLauncherActivity.apiUA);
				HttpResponse responseGet = client.execute(get);
				this.statusCode = responseGet.getStatusLine().getStatusCode();
				// With status 401 the user is logged out, and onPostExecute opens no dialog.
				if(statusCode==401){
					Utils.ForceLogout();
				}
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					respTxt = EntityUtils.toString(resEntityGet);
				}
			} catch (Exception e) {
			}
			return respTxt;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(statusCode==200){
					// A 200 reply with a null or non-JSON body throws here, and the outer catch
					// only logs it, so no dialog opens.
					final JSONObject jRes = new JSONObject(result);
					
					if (jRes.has("id")) {
						ContextThemeWrapper wrapper = new ContextThemeWrapper(
                                con,
                                android.R.style.Theme_Holo_Light);
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(wrapper);
						final View editBookmarkView = ((LayoutInflater) con
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.edit_bookmark_layout, null);
						myAlertDialog.setView(editBookmarkView);
						final EditText nameField = editBookmarkView
								.findViewById(R.id.name);
						final EditText addressField = editBookmarkView
								.findViewById(R.id.address);
						
						// The "newtab:" marker is removed from the stored title and URL before
						// editing, so an update writes them back without it.
						nameField.setText(jRes.getString("title").replace("newtab:", ""));
						addressField.setText(jRes.getString("url").replace("newtab:", ""));
						
						myAlertDialog.setPositiveButton("Update",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										// An empty title or URL only shows a toast; the button
										// click still closes the dialog, so the edits are lost.
										if (nameField.getText().toString()
												.length() == 0) {
											Toast.makeText(con,
													"Enter a valid title",
													Toast.LENGTH_SHORT).show();
										} else if (addressField.getText()
												.toString().length() == 0) {
											Toast.makeText(con,
													"Enter a valid URL",
													Toast.LENGTH_SHORT).show();
										} else {
											try {
												new editBookmarkAPI()
														.execute(jRes.getString("id"),
																nameField.getText()
																		.toString(),
																addressField.getText()
																		.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
						
						myAlertDialog.setNeutralButton("Remove",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										try {
											new deleteBookmarkAPI()
													.execute(token, jRes.getString("id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					
						myAlertDialog.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								});
						myAlertDialog.show();
					}
				}else if(statusCode!=401){
					ContextThemeWrapper wrapper = new ContextThemeWrapper(
                            con,
                            android.R.style.Theme_Holo_Light);
					final AlertDialog.Builder bookmarkAlertDialog = new AlertDialog.Builder(
							wrapper);
					
					final View addbookmarkView = ((LayoutInflater) con
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.add_bookmark_layout, null);
					bookmarkAlertDialog.setView(addbookmarkView);
					final EditText nameField = addbookmarkView
							.findViewById(R.id.name);
					final EditText addressField = addbookmarkView
							.findViewById(R.id.address);
					
					try{
						if(!title.equals("") && !title.isEmpty() && title!=null){
							nameField.setText(title.replace("newtab:", ""));
						}else{
							nameField.setText(title.replace("newtab:", ""));
						}
					}catch(Exception e){
						nameField.setText(title.replace("newtab:", ""));
					}
                    // The address comes from the url field, the page that was fetched, not from
                    // the check reply.
                    addressField.setText(url.replace("newtab:", ""));

					bookmarkAlertDialog.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (nameField.getText().toString()
											.length() == 0) {
										Toast.makeText(con,
												"Enter a valid title",
												Toast.LENGTH_SHORT).show();
									} else if (addressField.getText()
											.toString().length() == 0) {
										Toast.makeText(con,
												"Enter a valid URL",
												Toast.LENGTH_SHORT).show();
									} else {
										// The arguments go URL first, then title, the order
										// addBookmarkAPI reads them in.
										new addBookmarkAPI()
												.execute(
														addressField.getText().toString(),
														nameField.getText().toString());  
									}
								}
							});
					
					bookmarkAlertDialog.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					bookmarkAlertDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Sends named analytics events, each with optional key/value data, as a JSON HTTP POST on its own
 * low-priority background thread. init stores an api key and a device header that every later post
 * reads, so it should run before any event; until then both are empty strings. setDevelopmentMode
 * picks which of two endpoints the posts go to. Both event overloads lead to postEvent, which
 * builds the body, writes it, and only logs the response status.
 */
package com.jalsafen.perkalytics;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Perkalytics {

	/**
	 * Appended to the query string of every request URL.
	 */
	private static String apikey = "";
	/**
	 * Sent unchanged as the Device-Info request header.
	 */
	private static String postHeader = "";
	/**
	 * Stays false unless setDevelopmentMode(true) is called, so the https endpoint is the default.
	 */
	private static boolean isDev = false;
	
	private static final String TAG = "Perkalytics";

	/**
	 * Suggested keys for the parameters map; nothing in this class reads them.
	 */
	public static final String NETWORK = "network";
	public static final String FILLED = "filled";
	public static final String ISPRIMARY = "is_primary";
	
	public static void init( final String _apikey, final String _header ) {
		apikey = _apikey;
		postHeader = _header;
	}
	
	/**
	 * Returns at once, because each call posts on its own new thread. Two events sent in a row can
	 * therefore arrive in either order.
	 */
	public static void event( final String _eventName, final Map<String, Object> parameters ) {
		Runnable r = new Runnable() {
			public void run() {
				// Lowers the OS-level thread priority, in addition to the Java priority set before
				// start.
				android.os.Process.
					setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST );
		        postEvent( _eventName, parameters );
		    }
		};
		Thread t = new Thread(r);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	/**
	 * Posts with a null map, which ends up as an empty data object.
	 */
	public static void event( final String _eventName ) {
		Runnable r = new Runnable() {
			 public void run() {
				 	android.os.Process.
				 		setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST );
		  
				 	postEvent( _eventName, null );
			}
		};
		Thread t = new Thread(r);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	/**
	 * Builds {"data":{"events":[{"name":eventName,"data":{...},"_meta":{}}]}}, always holding
	 * exactly one event.
	 */
	private static void postEvent( final String eventName, final Map<String, Object> parameters ) {
		try {

			String urlString = "";
			if(getDevelopmentMode())
			{
				 urlString = (System.getProperty("perk.api") != null ? System.getProperty("perk.api") + "/perkalytics/dev" : "http://events-dev.example/api/v1") + "/events.json?api_key="+apikey;

			}
			else
			{
				urlString = (System.getProperty("perk.api") != null ? System.getProperty("perk.api") + "/perkalytics" : "https://events.example/api/v1") + "/events.json?api_key="+apikey;
			}

			URL url = new URL( urlString );
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Device-Info", postHeader );

			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));



			JSONObject jObjectMain = new JSONObject();
			JSONObject object = new JSONObject();
			JSONArray jArray = new JSONArray();
				JSONObject jArrayObject = new JSONObject();
					jArrayObject.put("name", eventName);
					JSONObject jArrayObjectData = new JSONObject();

					// A null or empty map still yields "data":{}. For example, {network:"x",
					// filled:true} becomes "data":{"network":"x","filled":true}.
					if ( parameters != null && parameters.size() > 0 ){
						for (Map.Entry<String, Object> entry : parameters.entrySet()) {
						    jArrayObjectData.put(entry.getKey(), entry.getValue());
						}
					}
					jArrayObject.put("data", jArrayObjectData);

					JSONObject jArrayObjectMeta= new JSONObject();
					jArrayObject.put("_meta", jArrayObjectMeta);

				jArray.put(jArrayObject);
			object.put("events", jArray);
			jObjectMain.put("data", object);


			writer.write( jObjectMain.toString() );
			writer.flush();
			writer.close();
			os.close();

			urlConnection.connect();


			//Read
			int nHttpStatusCode = urlConnection.getResponseCode();
			Log.w( TAG, "statuscode->" + nHttpStatusCode );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private static boolean getDevelopmentMode()
	{
		return isDev;
	}

	public static void setDevelopmentMode(boolean value)
	{
		isDev = value;
	}
}

/*
 * Sends HTTP requests and returns each response body as text, signing query parameters with
 * HMAC-SHA256 under a key read from a native library. getEncodedParams appends a URL-encoded
 * timestamp to the parameters, computes a hex digest over the result, and joins parameters, digest
 * and timestamp with a separator token; the request methods split that string back apart. The
 * signed-POST and GET variants send the digest in an Authorization header, while getAPIResponse
 * posts the caller's parameters unchanged with no Authorization header. After a request, when a
 * user id is stored in preferences, a JSON summary is appended to loggerList, which is trimmed to
 * the newest 50 entries.
 */
package com.obdarex.perkmobile.utils;

import android.content.Context;

import com.obdarex.perkmobile.MobileLauncherActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class WebService
{
   /**
    * Entries are kept oldest first; once the list reaches 50, each request method drops index 0
    * before adding, so it stays at 50.
    */
   public ArrayList<String> loggerList = new ArrayList<String>();

   static {
      // Runs once at class initialization, so a missing native library makes the class unusable
      // before any method runs.
      System.loadLibrary("perkbrowser");
   }

	private Context mContext;

	/**
	 * Indexed by a 4-bit value from 0 to 15, giving lowercase hex digits.
	 */
	private static final char[] HEX_CHARS =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public WebService(Context con)
	{
		this.mContext = con;
	}

	/**
	 * Each byte becomes two characters, high nibble first; byte 0xA3 (-93 as a signed Java byte)
	 * yields "a3". Masking before the unsigned shift keeps sign extension from producing an index
	 * outside 0..15.
	 */
	private static String asHex(byte[] buf)
	{
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i)
		{
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(chars);
	}

	// HMAC key supplied by the native library
	public native static String  browserhmac();

	/**
	 * Returns "params|$|SEPARATOR|$|digest|$|SEPARATOR|$|timestamp"; param must be non-null
	 * because equals is called on it.
	 */
	public static String getEncodedParams(String param)
	{
		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		// English day and month names with a numeric zone offset, whatever the device locale.
		DateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US);
		String localTime = date.format(currentLocalTime);

		try
		{
			// URLEncoder turns spaces into '+', which become %20; commas, colons and the offset
			// sign are percent-encoded too. If encoding fails, the raw timestamp is kept.
			localTime = URLEncoder.encode(localTime, "UTF-8").replaceAll("\\+", "%20");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		// With param "" this gives "?timestamp=T"; with "?a=1" it gives "?a=1&timestamp=T". The
		// digest covers this whole string, timestamp included.
		String parameters = param.equals("") ? "?timestamp=" + localTime : param + "&" + "timestamp=" + localTime;
		String encodedParams = "";
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			// Only the first 64 characters of the native string are used as key bytes; a shorter
			// string makes substring throw, and neither catch below handles that.
			SecretKeySpec secret = new SecretKeySpec(browserhmac().substring(0, 64).getBytes(),
					mac.getAlgorithm());
			mac.init(secret);
			byte[] digest = mac.doFinal(parameters.getBytes());
			// If key setup or the algorithm fails, encodedParams stays empty, so the middle
			// section is empty and split(...)[1] returns "".
			encodedParams = asHex(digest);
		}
		catch (InvalidKeyException e)
		{
	        e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
		    e.printStackTrace();
		}

		return parameters + "|$|SEPARATOR|$|" + encodedParams + "|$|SEPARATOR|$|" + localTime;
	}

	/**
	 * Posts the signed parameter string as a form body. It returns the body text, or "" if
	 * anything inside the try throws; getEncodedParams runs outside the try, so its exceptions
	 * reach the caller.
	 */
	public String getAPIResponseWithHMAC(String _url, String _params, boolean _charset)
	{
		String _response = "";
		StringBuilder sbHeader = new StringBuilder();
		String updatedAndEncodedParams = getEncodedParams(_params);
		String updatedParams = updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[0];
		String encodedParams = updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[1];
		// The header set below prepends a second fixed prefix, so the Authorization value is two
		// prefixes followed by the hex digest.
		encodedParams = "Perk Browser (PBAP) " + encodedParams;

		try
		{
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpClient httpClient = new DefaultHttpClient(params);

			// adding post data
			HttpPost post = new HttpPost(_url);
			System.out.println("Device INfor: "+ MobileLauncherActivity.apiUA);

			post.setHeader("Content-Type", "application/x-www-form-urlencoded");

			post.setHeader("User-Agent", Utils.gAppUA);
			post.setHeader("Device-Info",MobileLauncherActivity.apiUA );

			post.setHeader("Authorization", "Perk Browser " + encodedParams);

			// Without the flag, StringEntity uses HttpClient's default charset of ISO-8859-1, so
			// characters outside it are not sent as written.
			if (_charset)
			{
				// The body is the timestamped string, so it begins with "?timestamp=" when _params
				// was empty.
				post.setEntity(new StringEntity(updatedParams,"UTF-8"));
			}
			else
			{
				post.setEntity(new StringEntity(updatedParams));
			}

			HttpResponse httpResponse = httpClient.execute(post);
			int statusCode=httpResponse.getStatusLine().getStatusCode();

			// A 401 triggers the logout, but the body is still read and returned.
			if(statusCode==401){
				Utils.ForceLogout();
			}

			// Get hold of the response entity
			BufferedReader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent()));

			// Every line gets the platform separator appended, so a non-empty result always ends
			// with one, and original CRLF endings are normalized.
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			_response = sb.toString();

			// Logging runs only for a non-empty stored user id; the summary includes every header
			// that was set on the request, Authorization among them.
			if (Utils.sharedPreferences.getString("prefUserId", "").length() > 0) {
				try {
					int hCount = 0;
					for (Header header : post.getAllHeaders())
					{
						// Only the first header is written without a leading comma, keeping the
						// header object's entries comma-separated.
						if (hCount == 0)
						{
							sbHeader.append("\"" + header.getName() + "\": " + "\"" + header.getValue() + "\"");
						}
						else
						{
							sbHeader.append(", \"" + header.getName() + "\": " + "\"" + header.getValue() + "\"");
						}
						hCount++;
					}
					String zendesk = "{\"url\":\"" + _url + "\", \"params\":\"" + _params + "\", \"request_method\":\"GET\", \"request_headers\":{" + sbHeader.toString() + "}, \"response_code\":\"" + String.valueOf(statusCode) + "\"}";

					// With 50 entries, indices 1..49 (49 items) are copied, the oldest is lost,
					// and the new entry makes 50 again.
					if (loggerList.size() > 49)
					{
						ArrayList<String> temploggerList = new ArrayList<String>();
						for (int t = 1; t < 50; t++)
						{
							temploggerList.add(loggerList.get(t));
						}
						loggerList.clear();
						loggerList.addAll(temploggerList);
						loggerList.add(zendesk);
						temploggerList.clear();
					}
					else
					{
						loggerList.add(zendesk);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _response;
	}

	/**
	 * The timestamped string is appended directly to _url, so _url + "?timestamp=T" results when
	 * _params is empty. The signing step runs inside the try, so its failures also return "".
	 */
	public String getAPIResponseWithGet(String _url, String _params, boolean _charset)
	{

		String _response = "";

		StringBuilder sbHeader = new StringBuilder();
		try
		{
			String updatedAndEncodedParams=getEncodedParams(_params);
			String updatedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[0];
			String encodedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[1];


			HttpParams param = new BasicHttpParams();
			param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpClient httpClient = new DefaultHttpClient(param);

			HttpGet httpget = new HttpGet(_url+updatedParams);
			httpget.setHeader("User-Agent", Utils.gAppUA);
			httpget.setHeader("Device-Info", MobileLauncherActivity.apiUA);
			// This variant uses a different single prefix in front of the digest.
			httpget.setHeader("Authorization", "PerkTV " + encodedParams);

			HttpResponse httpResponse = httpClient.execute(httpget);
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			if(statusCode==401){
				Utils.ForceLogout();
			}



			// Get hold of the response entity
			BufferedReader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			_response = sb.toString();

			if (Utils.sharedPreferences.getString("prefUserId", "").length() > 0) {
				try {
					int hCount = 0;
					for (Header header : httpget.getAllHeaders())
					{
						if (hCount == 0)
						{
							sbHeader.append("\"" + header.getName() + "\": " + "\"" + header.getValue() + "\"");
						}
						else
						{
							sbHeader.append(", \"" + header.getName() + "\": " + "\"" + header.getValue() + "\"");
						}
						hCount++;
					}
					String zendesk = "{\"url\":\"" + _url + "\", \"params\":\"" + _params + "\", \"request_method\":\"GET\", \"request_headers\":{" + sbHeader.toString() + "}, \"response_code\":\"" + String.valueOf(statusCode) + "\"}";

					if (loggerList.size() > 49)
					{
						ArrayList<String> temploggerList = new ArrayList<String>();
						for (int t = 1; t < 50; t++)
						{
							temploggerList.add(loggerList.get(t));
						}
						loggerList.clear();
						loggerList.addAll(temploggerList);
						loggerList.add(zendesk);
						temploggerList.clear();
					}
					else
					{
						loggerList.add(zendesk);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return _response;
	}

	/**
	 * Posts _params exactly as given, with no timestamp and no Authorization header. Splitting the
	 * signed string happens outside the try, so exceptions from it propagate.
	 */
	public String getAPIResponse(String _url, String _params, boolean _charset) {

		String _response = "";
		StringBuilder sbHeader = new StringBuilder();

		String updatedAndEncodedParams=getEncodedParams(_params);
		String updatedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[0];
		String encodedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[1];
		String timestamp=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[2];

		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpClient httpClient = new DefaultHttpClient(params);

			// adding post data
			HttpPost post = new HttpPost(_url);

			post.setHeader("Device-Info", MobileLauncherActivity.apiUA);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setHeader("User-Agent", Utils.gAppUA);


			// Same charset choice as the signed POST: UTF-8 with the flag, ISO-8859-1 otherwise.
			if (_charset) {
				post.setEntity(new StringEntity(_params, "UTF-8"));

			} else {
                post.setEntity(new StringEntity(_params));
			}

			HttpResponse httpResponse = httpClient.execute(post);

			int statusCode=httpResponse.getStatusLine().getStatusCode();
			if(statusCode==401){
				Utils.ForceLogout();
			}



			// Get hold of the response entity
			BufferedReader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			_response = sb.toString();

			// Here the logged headers are only Device-Info, Content-Type and User-Agent, because
			// nothing else is set on this request.
			if (Utils.sharedPreferences.getString("prefUserId", "").length() > 0) {
				try{
					int hCount = 0;
					for (Header header : post.getAllHeaders())
					{
						if (hCount == 0)
						{
							sbHeader.append("\"" + header.getName() + "\": " + "\"" + header.getValue()+ "\"");
						}
						else
						{
							sbHeader.append(", \"" + header.getName() + "\": " + "\"" + header.getValue() + "\"");
						}
						hCount++;
					}
					String zendesk = "{\"url\":\"" + _url + "\", \"params\":\"" + _params + "\", \"request_method\":\"GET\", \"request_headers\":{" + sbHeader.toString() + "}, \"response_code\":\"" + String.valueOf(statusCode) + "\"}";

					if (loggerList.size() > 49)
					{
						ArrayList<String> temploggerList = new ArrayList<String>();
						for (int t = 1; t < 50; t++)
						{
							temploggerList.add(loggerList.get(t));
						}
						loggerList.clear();
						loggerList.addAll(temploggerList);
						loggerList.add(zendesk);
						temploggerList.clear();
					}
					else
					{
						loggerList.add(zendesk);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _response;
	}
}

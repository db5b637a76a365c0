// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers with the local stand-in account; see README.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
	}

	/**
	 * Unlike the SDK, this makes no Graph call and ignores any parameters; the main looper gets a
	 * local id and email built from the token.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
					me.put("email", "fb" + accessToken.getUserId() + "@facebook.local");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}

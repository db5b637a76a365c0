// Stand-in for the Facebook SDK's LoginManager: no real sign-in, one local account per install; see README.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Unlike the SDK, this shows no login screen. A random id and token are stored once per
	 * install and then reused, and success is posted on the main looper to any registered
	 * callback.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("facebook_standin", Activity.MODE_PRIVATE);
		if (!prefs.contains("user_id")) {
			prefs.edit().putString("user_id", randomChars("0123456789", 15))
					.putString("token", randomChars("0123456789abcdef", 40)).commit();
		}
		final AccessToken token = new AccessToken(prefs.getString("token", null), prefs.getString("user_id", null));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private static String randomChars(String chars, int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		// The first character of an id is never 0.
		sb.append(chars.charAt(1 + random.nextInt(chars.length() - 1)));
		while (sb.length() < length) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}

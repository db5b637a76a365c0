// Stand-in for the Facebook SDK's AccessToken: the local stand-in account's token; see README.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {

	private static AccessToken current;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Always empty in this stub, whereas the SDK lists the permissions the user declined.
	 */
	public Set<String> getDeclinedPermissions() {
		return Collections.<String>emptySet();
	}
}

// Stand-in for the Facebook SDK's CallbackManager: results are delivered directly, nothing comes through here; see README.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}

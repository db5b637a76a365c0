// Stand-in for AerServ's video cache: nothing is cached, so clearing does nothing; see README.
package com.aerserv.sdk.dao;

import android.content.Context;

public class VideoFileCache {

	public static void clearCache(Context context) {
	}
}

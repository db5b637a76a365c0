/*
 * A DownloadManager request for one address, saved under the file name guessed from that address
 * in the public Downloads folder. It also keeps the id DownloadManager gave it, so Controller can
 * find it again by that id.
 */
package com.obdarex.perkmobile.utils;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

public class DownloadItem extends DownloadManager.Request {

	private long mId = -1;
	private String mFileName;

	public DownloadItem(String url) {
		super(Uri.parse(url));
		mFileName = URLUtil.guessFileName(url, null, null);
		setTitle(mFileName);
		setDescription(url);
		setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		try {
			setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
		} catch (IllegalStateException e) {
			// No external storage: DownloadManager keeps its default location.
			Log.e("DownloadItem", "No Downloads folder for " + mFileName, e);
		}
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getFileName() {
		return mFileName;
	}
}

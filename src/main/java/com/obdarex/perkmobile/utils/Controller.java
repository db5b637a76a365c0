/*
 * Keeps one process-wide list of DownloadItem objects and lets callers read that list or look up
 * an entry by its id.
 */
package com.obdarex.perkmobile.utils;

import java.util.ArrayList;
import java.util.List;

public class Controller {

    private List<DownloadItem> mDownloads;

    private static final class ControllerHolder {
        private static final Controller INSTANCE = new Controller();
    }


    public static Controller getInstance() {
        return ControllerHolder.INSTANCE;
    }

    private Controller() {
        mDownloads = new ArrayList<DownloadItem>();
    }


    /**
     * Returns the live list itself, so any caller's additions or removals change the shared state.
     */
    public List<DownloadItem> getDownloadsList() {
        return mDownloads;
    }

    /**
     * Scans the list in order and returns the first item whose id matches, or null when none does.
     */
    public DownloadItem getDownloadItemById(long downloadId) {
        for (DownloadItem item : mDownloads) {
            if(item.getId() == downloadId) return item;
        }
        return null;
    }

}

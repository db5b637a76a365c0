package com.obdarex.perkmobile;

import android.os.Bundle;

import com.obdarex.perkmobile.fragments.BookmarksFragment;
import com.obdarex.perkmobile.fragments.HistoryFragment;

/**
 * Opened from the launcher's menu: BOOKMARKS and HISTORY tabs. The fragments finish it after
 * asking the launcher for a new tab.
 */
public class BookmarksHistoryActivity extends PagerTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs(new String[] {"BOOKMARKS", "HISTORY"}, BookmarksFragment.class, HistoryFragment.class);
	}
}

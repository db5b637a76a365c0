package com.obdarex.perkmobile;

import android.os.Bundle;

import com.obdarex.perkmobile.fragments.AllStoresFragment;
import com.obdarex.perkmobile.fragments.FeaturedFragment;
import com.obdarex.perkmobile.fragments.MobileFragment;

/**
 * The partner stores: FEATURED, ALL STORES and MOBILE tabs. It opens on all stores; the widget
 * and the shop push send TAG_TAB "noAllStore" and get the featured stores instead.
 */
public class ShopActivity extends PagerTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs(new String[] {"FEATURED", "ALL STORES", "MOBILE"},
				FeaturedFragment.class, AllStoresFragment.class, MobileFragment.class);

		mTabHost.setCurrentTab("noAllStore".equals(getIntent().getStringExtra("TAG_TAB")) ? 0 : 1);
	}
}

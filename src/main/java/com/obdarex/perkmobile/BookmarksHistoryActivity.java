package com.obdarex.perkmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.obdarex.perkmobile.adapters.PagerAdapter;
import com.obdarex.perkmobile.fragments.BookmarksFragment;
import com.obdarex.perkmobile.fragments.HistoryFragment;

import java.util.List;
import java.util.Vector;

/**
 * Opened from the launcher's menu: BOOKMARKS and HISTORY tabs over a ViewPager, built like
 * SweepstakesActivity's tabs. The fragments finish it after asking the launcher for a new tab.
 */
public class BookmarksHistoryActivity extends InstrumentedFragmentActivity implements
OnTabChangeListener, OnPageChangeListener {
	private ViewPager mViewPager;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_pager_layout);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		ShopActivity.AddTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator("BOOKMARKS"));
		ShopActivity.AddTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator("HISTORY"));
		mTabHost.setOnTabChangedListener(this);

		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, BookmarksFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, HistoryFragment.class.getName()));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onTabChanged(String tag) {
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

package com.obdarex.perkmobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;

import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.obdarex.perkmobile.adapters.PagerAdapter;
import com.obdarex.perkmobile.fragments.AllStoresFragment;
import com.obdarex.perkmobile.fragments.FeaturedFragment;
import com.obdarex.perkmobile.fragments.MobileFragment;

import java.util.List;
import java.util.Vector;

/**
 * The partner stores: FEATURED, ALL STORES and MOBILE tabs over a ViewPager, built like
 * SweepstakesActivity's tabs. It opens on all stores; the widget and the shop push send
 * TAG_TAB "noAllStore" and get the featured stores instead.
 */
public class ShopActivity extends InstrumentedFragmentActivity implements
OnTabChangeListener, OnPageChangeListener {
	private ViewPager mViewPager;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_pager_layout);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		AddTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator("FEATURED"));
		AddTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator("ALL STORES"));
		AddTab(this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator("MOBILE"));
		mTabHost.setOnTabChangedListener(this);

		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, FeaturedFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, AllStoresFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, MobileFragment.class.getName()));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
		// Keep all three pages: a store fragment whose view is rebuilt parses again and lists every store twice
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);

		mTabHost.setCurrentTab("noAllStore".equals(getIntent().getStringExtra("TAG_TAB")) ? 0 : 1);
	}

	static void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new TabFactory(context));
		tabHost.addTab(tabSpec);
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

	/** Empty tab contents: the pages are in the ViewPager. */
	static class TabFactory implements TabContentFactory {
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
}

package com.obdarex.perkmobile;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;

import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.obdarex.perkmobile.adapters.PagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Tabs over a ViewPager of fragments, built like SweepstakesActivity's tabs: the screens of the
 * stores (ShopActivity) and of the bookmarks and history (BookmarksHistoryActivity).
 */
public abstract class PagerTabsActivity extends InstrumentedFragmentActivity implements
OnTabChangeListener, OnPageChangeListener {
	protected ViewPager mViewPager;
	protected TabHost mTabHost;

	/** Sets the tabs_pager_layout with one tab for each title, showing the fragment of that class. */
	protected void setupTabs(String[] titles, Class<?>... pages) {
		setContentView(R.layout.tabs_pager_layout);

		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup();
		List<Fragment> fragments = new Vector<Fragment>();
		for (int i = 0; i < titles.length; i++) {
			// Empty tab contents: the pages are in the ViewPager
			mTabHost.addTab(mTabHost.newTabSpec("Tab" + (i + 1)).setIndicator(titles[i]).setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(PagerTabsActivity.this);
				}
			}));
			fragments.add(Fragment.instantiate(this, pages[i].getName()));
		}
		mTabHost.setOnTabChangedListener(this);

		mViewPager = findViewById(R.id.viewpager);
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

/*
 * Checks the shop's three tabs (featured, all stores, mobile), the store rows built from the
 * bundled JSON or from the "allstoresjson" setting, the page the shop opens on for each caller,
 * tapping a store, and the coupon and category tables. storesOf finds a tab's fragment and its
 * list. shown waits until that list has an adapter and its progress view is gone, then builds
 * every row through the adapter and reads the names. The tests compare these names with fixed
 * expected lists, and check store taps through the broadcast the shop sends to the launcher.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdarex.perkmobile.fragments.AllStoresFragment;
import com.obdarex.perkmobile.fragments.FeaturedFragment;
import com.obdarex.perkmobile.fragments.MobileFragment;
import com.obdarex.perkmobile.handlers.DBHandlerAllCategories;
import com.obdarex.perkmobile.handlers.DBHandlerCoupons;
import com.obdarex.perkmobile.models.AllCategoriesModel;
import com.obdarex.perkmobile.models.AllCouponsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The shop: featured, all and mobile stores from res/raw/json or the stored list, opening a store, and the coupon and category tables. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestSupport {

	/**
	 * Featured keeps its own order. ALL and MOBILE are alphabetical regardless of case, which is
	 * why "books corner" sits between "Alpha Electronics" and "Garden Depot".
	 */
	private static final List<String> FEATURED = Arrays.asList("Shop One", "books corner", "Alpha Electronics", "Music Hall");
	private static final List<String> ALL = Arrays.asList("Alpha Electronics", "books corner", "Garden Depot",
			"Kids Toys", "Music Hall", "Pet Supplies", "Shop One", "Travel Desk");
	private static final List<String> MOBILE = Arrays.asList("books corner", "Music Hall", "Pet Supplies", "Shop One", "Travel Desk");

	private final Application app = RuntimeEnvironment.getApplication();

	private ShopActivity open(Intent intent) {
		return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
	}

	/** The widget's shop button, as PerkWidget builds it. */
	private Intent fromWidget() {
		return new Intent(app, ShopActivity.class).putExtra("TAG_TAB", "noAllStore").putExtra("caller", "widget");
	}

	private static AbsListView storesOf(ShopActivity shop, Class<?> tab) {
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			// A fragment whose view is null is skipped. While no view exists the method returns
			// null, and the waits in shown keep polling.
			if (tab.isInstance(f) && f.getView() != null) {
				// Featured uses R.id.gridview; the other two tabs use R.id.storelist.
				return (AbsListView) f.getView().findViewById(tab == FeaturedFragment.class ? R.id.gridview : R.id.storelist);
			}
		}
		return null;
	}

	/** The store names the tab's list shows once its load has ended and a frame has laid it out; each list row shows its points icon. */
	private static List<String> shown(ShopActivity shop, Class<?> tab) throws InterruptedException {
		waitFor(() -> storesOf(shop, tab) != null && storesOf(shop, tab).getAdapter() != null
				&& ((View) storesOf(shop, tab).getParent()).findViewById(R.id.progress).getVisibility() == View.GONE);
		idle(100);
		List<String> names = new ArrayList<String>();
		AbsListView list = storesOf(shop, tab);
		for (int i = 0; i < list.getCount(); i++) {
			// Passing a null convertView builds each row from scratch, so rows that are off screen
			// are read too.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.store_name)).getText().toString());
			View icon = row.findViewById(R.id.pointsicon);
			// Rows without a points icon view skip this check.
			if (icon != null) assertNotNull(names.get(i) + " points icon", icon.getBackground());
		}
		return names;
	}

	private static void selectTab(ShopActivity shop, int tab) {
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		idle(100);
		// Selecting a TabHost tab must move the ViewPager to the same index.
		assertEquals(tab, ((ViewPager) shop.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void theThreeTabsListTheStoresTheirParsersSelect() throws Exception {
		ShopActivity shop = open(fromWidget());
		assertEquals(FEATURED, shown(shop, FeaturedFragment.class));
		selectTab(shop, 1);
		assertEquals(ALL, shown(shop, AllStoresFragment.class));
		selectTab(shop, 2);
		assertEquals(MOBILE, shown(shop, MobileFragment.class));
		// Paging back rebuilds the views of the pages that were out of reach; each lists its stores once
		selectTab(shop, 0);
		assertEquals(FEATURED, shown(shop, FeaturedFragment.class));
		selectTab(shop, 2);
		assertEquals(MOBILE, shown(shop, MobileFragment.class));
	}

	/** Stores as the "allstoresjson" setting may hold them: a nameless one, one with no points, one that gives its payout type and link after "tablet", one with neither payout type nor domain. */
	private static final String ODD_STORES = ("{'a':{'name':'','tld':'a.example','payoutType':'Flat','affiliateurl':'https://a.example/','pointsperdollar':1,'is_featured':1,'mobile':1,'tablet':1},"
			+ "'b':{'name':'Bakery','tld':'b.example','payoutType':'Commission','affiliateurl':'https://b.example/','pointsperdollar':'','is_featured':1,'mobile':1,'tablet':1},"
			+ "'c':{'name':'Cafe','tld':'c.example','pointsperdollar':4,'is_featured':1,'mobile':1,'tablet':1,'payoutType':'Flat','affiliateurl':'https://c.example/'},"
			+ "'d':{'name':'Deli','affiliateurl':'https://d.example/','pointsperdollar':5,'is_featured':1,'mobile':1,'tablet':1}}").replace('\'', '"');

	/** Name and reward of each store the tab lists. */
	private static List<String> rows(ShopActivity shop, Class<?> tab) throws InterruptedException {
		List<String> rows = shown(shop, tab);
		AbsListView list = storesOf(shop, tab);
		for (int i = 0; i < rows.size(); i++) {
			// Joins each name and its reward text with one space. A row with both texts empty
			// becomes " ".
			rows.set(i, rows.get(i) + " " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.store_reward)).getText());
		}
		return rows;
	}

	@Test
	public void eachStoreKeepsItsOwnValuesAndOneWithoutPointsLeavesTheOthersListed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("allstoresjson", ODD_STORES).commit();
		ShopActivity shop = open(fromWidget());
		// The nameless store's cell stays blank
		assertEquals(Arrays.asList(" ", "Cafe 4 Points", "Deli 5 Points/$"), rows(shop, FeaturedFragment.class));
		// In the list tabs the nameless store still shows its reward, which gives " 1 Points".
		List<String> stores = Arrays.asList(" 1 Points", "Cafe 4 Points", "Deli 5 Points/$");
		selectTab(shop, 2);
		assertEquals(stores, rows(shop, MobileFragment.class));
		selectTab(shop, 1);
		assertEquals(stores, rows(shop, AllStoresFragment.class));
		// The browser's address bar suggests the store by its own domain, with its own link
		assertEquals(Arrays.asList("Cafe https://c.example/"), suggested(launcher(), "c.example"));
	}

	private static List<String> suggested(MobileLauncherActivity browser, String typed) {
		AutoCompleteTextView bar = (AutoCompleteTextView) browser.findViewById(R.id.urlbar);
		// The bar needs focus and typed text before its adapter offers suggestions. Each
		// suggestion is a map holding "title" and "url".
		bar.requestFocus();
		bar.setText(typed);
		List<String> stores = new ArrayList<String>();
		for (int i = 0; i < bar.getAdapter().getCount(); i++) {
			Map<?, ?> store = (Map<?, ?>) bar.getAdapter().getItem(i);
			stores.add(store.get("title") + " " + store.get("url"));
		}
		return stores;
	}

	@Test
	public void couponsAndCategoriesShareTheDatabaseFile() {
		DBHandlerAllCategories categories = new DBHandlerAllCategories(app);
		categories.addCategory(new AllCategoriesModel("7", "Books", "books.png"));
		DBHandlerCoupons coupons = new DBHandlerCoupons(app);
		coupons.addCoupon(new AllCouponsModel("1", "SAVE10", "active", "10% off", "https://b.example/", "", "2030-01-01", "code", "percent", "", "Bakery", "", "0", "4", "2", "7"));
		// Both handlers write before either one reads. If opening the coupons handler dropped the
		// categories table, this read would fail.
		assertEquals("Books", categories.getAllCategories().get(0).getName());
		assertEquals("SAVE10", coupons.getAllCoupons().get(0).getcouponcode());
	}

	@Test
	public void theWidgetAndPushOpenOnFeaturedTheMenuOnAllStores() {
		// The widget's intent (TAG_TAB "noAllStore") opens on page 0; the menu's intent opens on
		// page 1.
		assertEquals(0, ((ViewPager) open(fromWidget()).findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(1, ((ViewPager) open(fromMenu(launcher(), "Shop")).findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void tappingAStoreOpensItsLinkInANewTab() throws Exception {
		Class<?>[] tabs = {FeaturedFragment.class, AllStoresFragment.class, MobileFragment.class};
		// For each tab, the link expected for the row at position 2, the third store.
		String[] third = {"https://shop4.example.com/", "https://shop3.example.com/", "https://shop8.example.com/"};
		MobileLauncherActivity browser = launcher();
		for (int tab = 0; tab < 3; tab++) {
			// Tapping a store finishes the shop, so each tab gets a new one.
			ShopActivity shop = open(fromMenu(browser, "Shop"));
			selectTab(shop, tab);
			shown(shop, tabs[tab]);
			storesOf(shop, tabs[tab]).performItemClick(null, 2, 0);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB, sent.get(sent.size() - 1).getAction());
			assertEquals(third[tab], sent.get(sent.size() - 1).getStringExtra("open_url"));
			assertTrue(shop.isFinishing());
		}
	}
}

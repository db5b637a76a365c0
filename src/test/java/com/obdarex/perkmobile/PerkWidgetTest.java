/*
 * Checks that the home-screen widget shows the stored balance and that each of its four buttons
 * starts the expected screen. The HomeScreen shadow, registered through @Config, keeps the last
 * full RemoteViews for each widget id. Partial updates are merged into those views and the widget
 * is rebuilt from them. The test creates the widget, rebuilds its view, reads the balance, then
 * clicks each button in turn and takes the next started activity after each click, so the order of
 * the clicks matches the order of the checks.
 */
package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.widgets.PerkWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerkWidgetTest.HomeScreen.class)
public class PerkWidgetTest extends AppTestSupport {

	/**
	 * The home screen's widget host: keeps each widget's last full RemoteViews, merges partial
	 * updates into them, and rebuilds the widget from them (Robolectric's host lacks these two calls).
	 */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Keyed by widget id, holding the views of the last full update. mergeRemoteViews changes
		 * this object in place, so successive partial updates accumulate in it.
		 */
		private final Map<Integer, RemoteViews> full = new HashMap<Integer, RemoteViews>();

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider-wide update covers every id the provider has. Each id stores the same
			// RemoteViews object, so a merge made through one id is also seen by the others that
			// share it.
			for (int id : getAppWidgetIds(provider)) {
				full.put(id, views);
				updateAppWidget(id, views);
			}
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				// An id that has had no full update has nothing to merge into, so a partial update
				// sent before any full one is dropped.
				if (full.containsKey(id)) {
					full.get(id).mergeRemoteViews(views);
					// Passing the merged views to the per-id update is what makes getViewFor show
					// the combined result.
					updateAppWidget(id, full.get(id));
				}
			}
		}
	}

	@Test
	public void theWidgetShowsTheBalanceAndItsFourButtonsOpenTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		// The balance is committed before the widget is created, so it is already stored when the
		// widget builds its first views.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("perkBalance", "250").commit();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int id = home.createWidget(PerkWidget.class, R.layout.perk_widget_layout); // the system's update broadcast
		// Rebuilds the view from the views the shadow last received, so it includes anything
		// merged by partiallyUpdateAppWidget.
		home.reconstructWidgetViewAsIfPhoneWasRotated(id);
		View widget = home.getViewFor(id);
		assertEquals("250", ((TextView) widget.findViewById(R.id.perkPoints)).getText().toString());

		widget.findViewById(R.id.pointsFrame).performClick();
		// getNextStartedActivity takes started intents one at a time in order, so each check sees
		// only the start caused by the click just before it.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MobileLauncherActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(UrlConstants.MYACCOUNT_URL, opened.getDataString());

		widget.findViewById(R.id.perkShop).performClick();
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("noAllStore", opened.getStringExtra("TAG_TAB"));

		widget.findViewById(R.id.perkSearch).performClick();
		assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB_KEYPAD, shadowOf(app).getNextStartedActivity().getAction());

		widget.findViewById(R.id.perkQuickPoints).performClick();
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(UrlConstants.EARN_URL, opened.getDataString());
		assertEquals("earn", opened.getStringExtra("link"));
	}
}

package com.obdarex.perkmobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric. Robolectric's TabHost shadow keeps the tabs in a list of its own and
 * finds no TabWidget outside an Activity's content view, so the sign-up / log-in dialog (a TabHost in a Dialog) fails there.
 * Set for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}

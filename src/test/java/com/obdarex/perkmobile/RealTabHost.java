package com.obdarex.perkmobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost adds no tab views and finds the TabWidget
 * only when the TabHost sits in an Activity, so a TabHost in a Dialog (the log-in prompt) fails.
 * Use with @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}

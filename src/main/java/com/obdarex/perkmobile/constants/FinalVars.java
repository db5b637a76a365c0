package com.obdarex.perkmobile.constants;

import android.os.Build;

public class FinalVars {
	/** The device's API level. */
	public static final int API = Build.VERSION.SDK_INT;
}

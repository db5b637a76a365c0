/*
 * Each construction overwrites one static context, which getContext returns. It is null before the
 * first construction.
 */
package com.obdarex.perkmobile.models;

import android.content.Context;

public final class ContextHolder {
	static Context myContext;

	public ContextHolder(Context context) {
		myContext = context;
	}

	public static Context getContext() {
		return myContext;
	}
}

package com.obdarex.perkmobile;

import com.comscore.instrumentation.InstrumentedFragmentActivity;

/** The partner stores screen (tabs of store fragments; extra TAG_TAB picks one); skeleton for now. */
public class ShopActivity extends InstrumentedFragmentActivity {
}

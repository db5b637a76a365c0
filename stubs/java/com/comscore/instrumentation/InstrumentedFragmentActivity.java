// Stand-in for comScore's instrumented FragmentActivity base: a plain FragmentActivity; see README.
package com.comscore.instrumentation;

import android.support.v4.app.FragmentActivity;

public class InstrumentedFragmentActivity extends FragmentActivity {
}

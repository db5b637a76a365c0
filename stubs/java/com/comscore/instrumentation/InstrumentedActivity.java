// Stand-in for comScore's instrumented Activity base: a plain Activity; see README.
package com.comscore.instrumentation;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}

package com.obdarex.perkmobile;

import com.comscore.instrumentation.InstrumentedActivity;

/** The first page of the walkthrough shown to new users; skeleton for now. */
public class WalkThroughOneActivity extends InstrumentedActivity {
}

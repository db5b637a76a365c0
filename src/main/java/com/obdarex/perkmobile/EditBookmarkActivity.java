package com.obdarex.perkmobile;

import com.comscore.instrumentation.InstrumentedActivity;

/** Edits the label and address of a bookmark (extras EXTRA_ID, EXTRA_LABEL, EXTRA_URL); skeleton for now. */
public class EditBookmarkActivity extends InstrumentedActivity {
}

package com.obdarex.perkmobile;

import com.comscore.instrumentation.InstrumentedActivity;

/** Plays the app's introduction video (Help screen); skeleton for now. */
public class VideoPlayerActivity extends InstrumentedActivity {
}

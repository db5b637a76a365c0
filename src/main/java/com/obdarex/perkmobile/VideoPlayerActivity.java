package com.obdarex.perkmobile;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;

/** Plays the app's introduction video (Help screen) from the server; Back closes it. */
public class VideoPlayerActivity extends InstrumentedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);
		VideoView video = findViewById(R.id.help_video);
		video.setVideoURI(Uri.parse(UrlConstants.HELP_VIDEO_URL));
		video.start();
	}
}

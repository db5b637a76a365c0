/*
 * Asks the user to update the app. When the launching intent carries force set to true, the close
 * button is hidden and the update button is the only way on; otherwise close just finishes the
 * screen. The update button opens this package's Play Store page through a market URI.
 */
package com.obdarex.perkmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;

public class VersionCheckActivity extends InstrumentedActivity {

	Button btn_versionUpdate;
	ImageButton ib_close_versionUpdate;
	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
	}
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		btn_versionUpdate = findViewById(R.id.btn_versionUpdate);
		ib_close_versionUpdate = findViewById(R.id.ib_close_versionUpdate);
		Intent data=getIntent();
		// Without the extra, or with force set to false, the screen can be dismissed.
		if(data!=null && data.hasExtra("force") && data.getBooleanExtra("force", false)){
			ib_close_versionUpdate.setVisibility(View.GONE);
		}else{
			ib_close_versionUpdate.setVisibility(View.VISIBLE);

		}
		btn_versionUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The package name comes from the running app, so the store page always
					// matches whichever build is installed.
					intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					Toast.makeText(getApplicationContext(), "Couldn't launch the Playstore!", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		ib_close_versionUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Back navigation is ignored while the update screen is shown
	public void onBackPressed() {
		
	}

}

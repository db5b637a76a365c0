/*
 * Shows the confirmation after a sweepstakes entry, with the entry number taken from the launching
 * intent's "sweepstakes_entryid" extra and a single Finish button. Leaving by that button or by
 * Back sets the static UrlConstants._sTakesFinish flag before finishing, for code that reads it
 * later.
 */
package com.obdarex.perkmobile;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;

public class SweepsTakesFinish extends InstrumentedActivity implements View.OnClickListener {

	
	TextView tv_stakesContinue_header,tv_stakesContinue_title;
	Button btn_sTakesContinue;
	String _entryNo="";
	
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
		setContentView(R.layout.sweepstakes_continue);
		if(Utils.sharedPreferences==null){
			Utils.setContext(getApplicationContext(),false);
		}
		tv_stakesContinue_header = findViewById(R.id.tv_stakesContinue_header);
		tv_stakesContinue_title = findViewById(R.id.tv_stakesContinue_title);
		btn_sTakesContinue = findViewById(R.id.btn_sweeps_Continue);
		ImageButton sweeps_continue_close = findViewById(R.id.sweeps_continue_close);
		// INVISIBLE hides the close button but keeps its space in the layout.
		sweeps_continue_close.setVisibility(View.INVISIBLE);
		btn_sTakesContinue.setOnClickListener(this);
		// When the extra is absent this is null, and the title reads "Your entry number is null".
		_entryNo=getIntent().getStringExtra("sweepstakes_entryid");
		// Html.fromHtml turns the <br> into a line break in the header.
		tv_stakesContinue_header.setText(Html.fromHtml("Your sweepstakes entry has<br>been entered successfully."));
		tv_stakesContinue_title.setText("Your entry number is "+_entryNo);
		// Reuses the sweepstakes_continue layout and relabels its button as "Finish".
		btn_sTakesContinue.setText("Finish");
	}


      @Override
	public void onClick(View v) {
		// Compares the view by identity with the one button this activity registered.
		if(v == btn_sTakesContinue){
			UrlConstants._sTakesFinish=true;
			finish();
		} 
	}
      
    public void onBackPressed() {
          super.onBackPressed();
          // Set after super.onBackPressed, so Back records the same finish flag as the button.
          UrlConstants._sTakesFinish=true;
          finish();
      }
}

package com.obdarex.perkmobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;
import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.utils.Utils;
import com.obdarex.perkmobile.utils.WebService;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Edits the label and address of a bookmark (extras EXTRA_ID, EXTRA_LABEL, EXTRA_URL) and saves
 * them with the update call the browser's bookmark dialog makes; on success the list reloads.
 */
public class EditBookmarkActivity extends InstrumentedActivity {
	EditText nameField, addressField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_bookmark_activity);
		if (Utils.sharedPreferences == null)
			Utils.setContext(getApplicationContext(), false);

		final String id = getIntent().getStringExtra("EXTRA_ID");
		nameField = findViewById(R.id.name);
		addressField = findViewById(R.id.address);
		nameField.setText(getIntent().getStringExtra("EXTRA_LABEL"));
		addressField.setText(getIntent().getStringExtra("EXTRA_URL"));

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameField.getText().toString().length() == 0) {
					Toast.makeText(EditBookmarkActivity.this, "Enter a valid title", Toast.LENGTH_SHORT).show();
				} else if (addressField.getText().toString().length() == 0) {
					Toast.makeText(EditBookmarkActivity.this, "Enter a valid URL", Toast.LENGTH_SHORT).show();
				} else {
					new editBookmarkAPI().execute(id, nameField.getText().toString(),
							addressField.getText().toString());
				}
			}
		});
	}

	/** Updates the bookmark params[0] with title params[1] and URL params[2]. */
	private class editBookmarkAPI extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return new WebService(getApplicationContext()).getAPIResponse(
						UrlConstants.bookmark_url + "/" + params[0] + ".json",
						"access_token=" + Utils.sharedPreferences.getString("prefAccess_token", "") + "&bookmark_id=" + params[0]
								+ "&title=" + URLEncoder.encode(params[1], "UTF-8") + "&url=" + URLEncoder.encode(params[2], "UTF-8"), true);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (new JSONObject(result).has("id")) {
					UrlConstants._isBookmarkUpdated = true;
					setResult(RESULT_OK);
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(EditBookmarkActivity.this, "Error while updating bookmark", Toast.LENGTH_SHORT).show();
		}
	}
}

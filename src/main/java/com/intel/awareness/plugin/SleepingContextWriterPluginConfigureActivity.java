/*
 * Configuration screen for the writer action, which needs no settings. The add button returns the
 * launching intent with JSON holding only the version key. Cancel or the up button goes back
 * without setting a result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepingContextWriterPluginConfigureActivity extends Activity {

	public static final int PARAM_VERSION = 0;

	private TextView mTextButtonAdd;
	private TextView mTextButtonCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleeping_context_writer_configure);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mTextButtonAdd = (TextView) findViewById(R.id.add_action);
		mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);

		// Cancel is wired only inside this check, so it gets no listener when the add button is
		// missing.
		if (mTextButtonAdd != null) { 
			mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result is {"key-version":0}; SleepingContextWriterPlugin.setParam stores
					// it unparsed.
					JSONObject paramsAsJSON = new JSONObject();
					try {
						paramsAsJSON.put(SleepingContextWriterPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = getIntent();
					intent.removeExtra("iplugin-param-extra");
					intent.putExtra("iplugin-param-extra",
							paramsAsJSON.toString());
					// setResult comes before onBackPressed, which finishes the activity and
					// delivers this result.
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			});

			if(mTextButtonCancel != null) {
				mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper item opens PluginHelperActivity with the writer's name, Action type,
		// description and note strings; home acts as back.
		switch (item.getItemId()) {
		case R.id.menu_helper:
			Intent intentHelper = new Intent(this, PluginHelperActivity.class);
			intentHelper.putExtra("Plugin Name",getResources().getString(R.string.plugin_sleeping_context_writer));
			intentHelper.putExtra("Plugin Type",getResources().getString(R.string.type_Action));
			intentHelper.putExtra("Plugin Description",getResources().getString(R.string.sleeping_context_writer_description_helper));
			intentHelper.putExtra("Plugin Note",getResources().getString(R.string.note_sleeping_context_writer));
			startActivity(intentHelper);
			break;
		case android.R.id.home:
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}

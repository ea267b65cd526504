/*
 * Shows a confirmation screen for the calendar meeting plugin, which has no settings of its own.
 * Add writes the fixed MEANINGLESS_PARAM into the "iplugin-param-extra" extra, returns RESULT_OK
 * and leaves through the default back handling. Cancel returns result code 2 on the same intent.
 * The action bar's up item goes back, and the helper item opens PluginHelperActivity with this
 * plugin's name, type and description.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class CalendarMeetingConfigureActivity extends Activity  {
	
	private final static String TAG = "CalendarMeetingConfigureActivity";
	
	private TextView mTxtAddAction = null;
	private TextView mTxtCancel = null;
	private Intent mIntent = null;
	
	private String mParams = null;

	/**
	 * The fixed value Add returns, since this plugin has no settings to encode.
	 */
	private static final String MEANINGLESS_PARAM = "meaningless_param"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarmeeting_plugin);
		
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

		mIntent = getIntent();
		if (mParams!=null) {
			setParam(mParams);
		}
		
		mTxtAddAction = (TextView) findViewById(R.id.add_action);
		mTxtCancel = (TextView) findViewById(R.id.cancel);

		if (mTxtAddAction != null) {
			mTxtAddAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recolours the Add text to title_white before the result is set.
					mTxtAddAction.setTextColor(CalendarMeetingConfigureActivity.this.getResources().getColor(R.color.title_white));
					try {
						onAdd();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "I'm in add action onClick");
				}
			});
		}
		
		if (mTxtCancel != null) {
			mTxtCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						onCancle();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	private void onAdd() {
		// Removing the extra first replaces whatever the caller sent, so the reply carries only
		// the fixed value.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", MEANINGLESS_PARAM);
		setResult(RESULT_OK, mIntent);
		// super.onBackPressed finishes the activity after setResult, so the caller receives
		// RESULT_OK.
		super.onBackPressed();
	}
	
	private void onCancle(){
		// Code 2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), the code a plain back
		// press would give.
		setResult(2, mIntent);
		super.onBackPressed();
	}
	
	/**
	 * Reads nothing from params and always returns false.
	 */
	private boolean setParam(String params){
		boolean ret = false;

		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				onBackPressed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_helper:
			Intent intent = new Intent(this, PluginHelperActivity.class);
			intent.putExtra("Plugin Name", this.getResources().getString(R.string.one_calendarmeeting_plugin));
			intent.putExtra("Plugin Type", this.getResources().getString(R.string.type_Action_calendarmeeting));
			intent.putExtra("Plugin Description",this.getResources().getString(R.string.description_calendarmeeting_helper));
			this.startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Items handled here return false; all others go to the superclass.
		return false;
	}
}

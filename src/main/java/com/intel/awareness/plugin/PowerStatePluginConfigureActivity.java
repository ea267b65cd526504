package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a battery level condition. The UI holds a filter type plus one level (A) or two (A and B),
 * while the stored JSON is always a from/to range. updatePowerLeves converts on save and
 * readParamFromJsonString converts on load.
 */
public class PowerStatePluginConfigureActivity extends Activity {

	private static final float TEXTSIZE = 20;
	private static final String TAG = "PowerStatePlugin";
	private static final int PARAM_VERSION = 1;
	private static final int FILTER_TYPE_BELOW = 0;
	private static final int FILTER_TYPE_BETWEEN = 1;
	private static final int FILTER_TYPE_ABOVE = 2;
	private static final int FORTY = 40;
	private static final int MAX = 100;
	private int mPowerLeveA;
	private int mPowerLeveB;
	private int mFilterType = FILTER_TYPE_BETWEEN; // this is a default value
	private Intent mIntent = null;
	private TextView mTxtBatteryState = null;
	private TextView mAdd = null;
	private TextView mCancel = null;
	private LinearLayout mLytSeekBarB = null;
	private SeekBar mSeekBarA = null;
	private SeekBar mSeekBarB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_state_plugin);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		mIntent = this.getIntent();
		String param = mIntent
				.getStringExtra("iplugin-param-extra");
		readParamFromJsonString(param);
		mAdd = (TextView) findViewById(R.id.add_action);
		mCancel = (TextView) findViewById(R.id.cancel);
		if (null != mAdd) {
			mAdd.setOnClickListener(new Addlistener());
		}
		if (null != mCancel) {
			mCancel.setOnClickListener(new Cancellistener());
		}
		mLytSeekBarB = (LinearLayout) findViewById(R.id.lyt_skb_b);
		// Only the between filter uses the second bar; the spinner listener shows or hides it
		// afterwards.
		if (null != mLytSeekBarB && mFilterType == FILTER_TYPE_BETWEEN) {
			mLytSeekBarB.setVisibility(View.VISIBLE);
		}
		mTxtBatteryState = (TextView) findViewById(R.id.txtv_battery_state);
		if (null != mTxtBatteryState) {
			updatemBatteryStateTxt();
			mSeekBarA = (SeekBar) findViewById(R.id.skb_a);
			if (null != mSeekBarA) {
				mSeekBarA
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								mPowerLeveA = progress;
								updatemBatteryStateTxt();
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Equal levels would give an empty between range, since the plugin
								// excludes both bounds. A moves up from 0 and down otherwise, so
								// 50 and 50 make A 49.
								if (mPowerLeveA == mPowerLeveB) {
									/*
									 * A and B must not be the same level, so
									 * move A by one step once touching stops
									 */
									// when the progress is 0, we can't reduce
									// the progress
									if (mPowerLeveA == 0) {
										mPowerLeveA++;
									} else {
										mPowerLeveA--;
									}
									// change the view of seekbar
									mSeekBarA.setProgress(mPowerLeveA);
									updatemBatteryStateTxt();
								}
							}
						});
			}
			mSeekBarB = (SeekBar) findViewById(R.id.skb_b);
			if (null != mSeekBarB) {
				mSeekBarB
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								mPowerLeveB = progress;
								updatemBatteryStateTxt();
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Same rule as for A: with both at 0, B becomes 1.
								if (mPowerLeveB == mPowerLeveA) {
									/*
									 * A and B must not be the same level, so
									 * move B by one step once touching stops
									 */
									// when the progress is 0, we can't reduce
									// the progress
									if (mPowerLeveB == 0) {
										mPowerLeveB++;
									} else {
										mPowerLeveB--;
									}
									// change the view of seekbar
									mSeekBarB.setProgress(mPowerLeveB);
									updatemBatteryStateTxt();
								}
							}
						});
			}
			Spinner sp = (Spinner) findViewById(R.id.sp_battery_state);
			if (null != sp) {
				// Spinner positions must follow the order of the FILTER_TYPE constants, since a
				// position becomes mFilterType directly.
				sp.setSelection(mFilterType);
				sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// With a null view the selection is ignored and mFilterType keeps its
						// value.
						if (null != view) {
							TextView tv = (TextView) view;
							tv.setTextColor(getResources().getColor(
									R.color.title_black));
							tv.setTextSize(TEXTSIZE);
							mFilterType = position;
							if (mFilterType != FILTER_TYPE_BETWEEN) {
								mLytSeekBarB.setVisibility(View.GONE);
							} else {
								mLytSeekBarB.setVisibility(View.VISIBLE);
							}
							updatemBatteryStateTxt();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}
			if (null != mSeekBarA && null != mSeekBarB) {
				// The max is set before the progress so the progress is not clamped. setProgress
				// also fires onProgressChanged, which refreshes the text.
				mSeekBarA.setMax(MAX);
				mSeekBarB.setMax(MAX);
				mSeekBarA.setProgress(mPowerLeveA);
				mSeekBarB.setProgress(mPowerLeveB);
			}
		}
	}

	/**add string and interger value to JSONObject to construct and return a
	 * json string
	 * @return json  string
	 */
	private String writeParamIntoJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PowerStatePlugin.PARAM_KEY_VERSION, PARAM_VERSION);
			jsonObject.put(PowerStatePlugin.PARAM_KEY_STATE_FROM, mPowerLeveA);
			jsonObject.put(PowerStatePlugin.PARAM_KEY_STATE_TO, mPowerLeveB);
			jsonObject.put(PowerStatePlugin.PARAM_KEY_TYPE, mFilterType);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		return jsonObject.toString();
	}

	/**read the battery levels from a json string and derive the filter type
	 * @param json  json string
	 */
	private void readParamFromJsonString(String json) {
		// With no parameter the default is below 40%; B is not used by that filter.
		if (null == json) {
			mPowerLeveA = FORTY;
			mPowerLeveB = 0;
			mFilterType = FILTER_TYPE_BELOW;
		} else {
			try {
				// The type key is not read; the type is derived from the range. From 0 to 30 gives
				// below with A 30, and from 60 to 100 gives above with A 60. Any other range stays
				// between. If parsing fails, the levels keep their old values, which start at 0.
				JSONObject jsonObject = new JSONObject(json);
				mPowerLeveA = jsonObject
						.getInt(PowerStatePlugin.PARAM_KEY_STATE_FROM);
				mPowerLeveB = jsonObject
						.getInt(PowerStatePlugin.PARAM_KEY_STATE_TO);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception: " + e.getMessage());
			}// when a is 0, it is the special case in the plugin.
			if (mPowerLeveA == 0) {
				mFilterType = FILTER_TYPE_BELOW;
				mPowerLeveA = mPowerLeveB;
			}
			if (mPowerLeveB == MAX) {
				mFilterType = FILTER_TYPE_ABOVE;
			}
		}
	}

	/**inflate the context menu items
	 * @param menu  the menu 
	 * @return true for displaying the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	/**  This function is to send the result back to the caller.
	 */
	private void onAdd() {
		// Converts the UI levels into the stored range before writing. Without it, a below filter
		// at 30 would be saved as from 30 instead of from 0 to 30.
		updatePowerLeves();
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
		// The result code is PowerStatePlugin.RESULT_CODE_ADD, not Activity.RESULT_OK.
		setResult(PowerStatePlugin.RESULT_CODE_ADD, mIntent);
		super.onBackPressed();
	}

	/**  This function is to cancel the result.
	 */
	private void onCancle() {
		// Cancelling returns the incoming intent unchanged, with RESULT_CODE_CANCLE.
		setResult(PowerStatePlugin.RESULT_CODE_CANCLE, mIntent);
		super.onBackPressed();
	}

	/**  This function is to find relation of variables a and b.
	 */
	private void updatePowerLeves() {
		switch (mFilterType) {
		case FILTER_TYPE_BELOW:
			// Example: below 30 is stored as from 0 to 30.
			mPowerLeveB = mPowerLeveA;
			mPowerLeveA = 0;
			break;
		case FILTER_TYPE_BETWEEN:
			// Sorted so from is always below to, whichever bar was dragged higher.
			if (mPowerLeveA > mPowerLeveB) {
				int temp = mPowerLeveA;
				mPowerLeveA = mPowerLeveB;
				mPowerLeveB = temp;
			}
			break;
		case FILTER_TYPE_ABOVE:
			// Above keeps A as the lower bound: above 60 is stored as from 60 to 100.
			mPowerLeveB = MAX;
			break;
		default:
			break;
		}
	}

	/**This function is called whenever an item in your options menu is selected and call helper activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// onBackPressed can throw IllegalStateException. It is only logged, so the Up button
			// does not crash the screen.
			try {
				this.onBackPressed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return false;
		case R.id.menu_helper:
			Intent intentR = new Intent(this, PluginHelperActivity.class);
			intentR.putExtra("Plugin Name", getResources().getString(
					R.string.plugin_battery_state));
			intentR.putExtra("Plugin Type", getResources().getString(
					R.string.type_Action_battery));
			intentR.putExtra("Plugin Description", getResources().getString(
					R.string.description_battery_helper));
			startActivity(intentR);
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**  This function is update the state of battery.
	 */
	private void updatemBatteryStateTxt() {
		switch (mFilterType) {
		case FILTER_TYPE_BELOW:
			// Below and above show only A; neither filter uses B.
			mTxtBatteryState.setText(mPowerLeveA + "%");
			break;
		case FILTER_TYPE_BETWEEN:
			if (mPowerLeveA > mPowerLeveB) {
				mTxtBatteryState.setText(mPowerLeveB + "%" + "-" + mPowerLeveA
						+ "%");
			} else {
				mTxtBatteryState.setText(mPowerLeveA + "%" + "-" + mPowerLeveB
						+ "%");
			}
			break;
		case FILTER_TYPE_ABOVE:
			mTxtBatteryState.setText(mPowerLeveA + "%");
			break;
		default:
			break;
		}
	}

	/**This inner class implements the onClickListener.
	 */
	class Addlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onAdd(); // send the result to main page
		}
	}

	/**This inner class implements the onClickListener for cancel.
	 */
	class Cancellistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onCancle();
		}
	}
}

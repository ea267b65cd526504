package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiPluginConfigureActivity extends Activity {
	private static final int WRONG = -1;  // no network selected
	private static final int CHECKON = 1; // wifi check on
	private static final int CHECKOFF = 0; // wifi check off
	private static final String TAG = "WiFiPlugin"; // Tag
	private static final long SLEEPTIME = 1500; // period of sleep
	
	private static final String MNULL = "NULL";
	private static final String MNAME = "Auto Address";

	private ActionBar mActionBar; // ActionBar 
	private RadioButton mRBwifion, mRBwifioff; // Radio Button
	/**
	 * WRONG (-1) means no network chosen; setSingleChoiceItems checks no row for -1.
	 */
	private int mCheckedIndex = WRONG; // index of the selected configured network
	private RelativeLayout mRLwifion; // Relative Layout Wifi on
	private RelativeLayout mRLwifioff; // Relative Layout Wifi off
	private TextView mAdd; // TextView Add
	private TextView mCancel; // TextView Cancel
	private WifiManager mWifiManager; // WifiManager
	private Intent mIntent; // Intent
	private int mWifioo = WRONG; // Int : on/off 
	private String mParams = null; // parameter
	private String mWifiSSID; // SSID
	private int mNetworkID = CHECKOFF; // networkID

	private boolean mTempCheck; // wifi was enabled only for this screen
	private boolean mCheckPress = false; // whether a list item was pressed

	@Override
	protected void onCreate(Bundle savedInstanceState) { //when this Activity is creating, auto call it
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_plugin);

		mActionBar = getActionBar(); // ActionBar get
		mActionBar.setDisplayHomeAsUpEnabled(true); // with arrow
		mActionBar.setDisplayShowHomeEnabled(false); // Icon off
		mWifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE); // get WifiManager system service

		if (mWifiManager != null) {
			boolean temp = mWifiManager.isWifiEnabled(); // get WIFI is enabled
															// or not
			if (String.valueOf(temp) != null) { // not null
				if (temp == false) { // if not enabled
					// mTempCheck lets onAdd and onCancel turn Wi-Fi off again.
					mWifiManager.setWifiEnabled(true); // set wifi is enabled
					mTempCheck = true;
					try { // sleep for wifi to enabled
						// Pauses 1500 ms after enabling before the configured networks are read.
						Thread.sleep(SLEEPTIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// FindView
		mRLwifion = (RelativeLayout) findViewById(R.id.wifi_on_bar);
		mRLwifioff = (RelativeLayout) findViewById(R.id.wifi_off_bar);
		mRBwifion = (RadioButton) findViewById(R.id.rb_wifi_on);
		mRBwifioff = (RadioButton) findViewById(R.id.rb_wifi_off);
		
		// stop if any view is missing
		if (mRLwifion == null || mRLwifioff == null || mRBwifion == null
				|| mRBwifioff == null) {
			// Returning here leaves every listener unset, so the screen shows but does not
			// respond.
			return;
		}

		// Add & Cancel
		mAdd = (TextView) findViewById(R.id.add_action);
		mCancel = (TextView) findViewById(R.id.cancel);
		mIntent = getIntent(); // get Intent
		mParams = mIntent.getStringExtra("iplugin-param-extra"); // get  stored messages
		// make CheckBox if not null
		if (mParams != null) {
			// On a missing key or bad JSON, setParam stops at that key; fields read before it keep
			// their new values.
			setParam(mParams); // set Param use JSON
			// If mWifioo stays WRONG, no radio is checked and onAdd shows the warning.
			if (mWifioo == CHECKOFF) {
				mRBwifioff.setChecked(true);
			} else if (mWifioo == CHECKON) {
				mRBwifion.setChecked(true);
			}
		}

		if (mRLwifion == null) {
			Log.i(TAG, "I return in 1");
		} else if (mRLwifioff == null) {
			Log.i(TAG, "I return in 2");
		} else if (mRBwifion == null) {
			Log.i(TAG, "I return in 3");
		} else if (mRBwifioff == null) {
			Log.i(TAG, "I return in 4");
		} else {
			// Listen ON WIFI OBJECT ListSelect
			mRLwifion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRBwifion.setChecked(true);
					mRBwifioff.setChecked(false);
					mWifioo = CHECKON;
					if (mWifiManager.getConfiguredNetworks() == null) { // if no SSID
						Toast.makeText(WifiPluginConfigureActivity.this,
								R.string.hint,
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// get the list of SSID
						List<WifiConfiguration> temp = mWifiManager
								.getConfiguredNetworks();
						if (temp == null) {
							return;
						} else {
							// Display data
							Log.i(TAG, "1_getConfigureNetworks.size is"
									+ temp.size());
							// Slot i of this array shows entry i of the configured-network list,
							// and onAdd reads that list again by mCheckedIndex, so both lists must
							// keep the same order.
							String[] mArrayLevel = new String[temp.size()];
							for (int i = 0; i < temp.size(); i++) {
								mArrayLevel[i] = temp.get(i).SSID;
							}
							// the choice the dialog opens with, which OK without a tap and Cancel keep
							final int shownIndex = mCheckedIndex;
							// make dialog
							Dialog alertDialog = new AlertDialog.Builder(
									WifiPluginConfigureActivity.this)
									.setTitle(R.string.five_wifi_plugin) // Title
									.setSingleChoiceItems(mArrayLevel,
											mCheckedIndex,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// remember the chosen item
													mCheckedIndex = which;
													// Marks that an item was tapped since the dialog
													// opened; the OK and Cancel handlers use it to
													// decide whether to keep the tapped index.
													mCheckPress = true;
												}
											})
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// no item pressed: keep the choice shown checked
													if (mCheckPress == false) {
														// OK without a tap on a list with nothing checked
														// leaves WRONG, which sends onAdd down the "Auto
														// Address" branch.
														mCheckedIndex = shownIndex;
													}
													// Reset so the next opening of the dialog starts
													// with no tap recorded.
													mCheckPress = false;
												}
											})
									.setNegativeButton(
											android.R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// an item was pressed: discard it
													if (mCheckPress == true) {
														// Cancel after a tap goes back to the choice the
														// dialog opened with.
														mCheckedIndex = shownIndex;
													}
													mCheckPress = false;
												}
											}).create();
							alertDialog.show(); // dialog display
						}
					}
				}
			});

			// Listen OFF OBJECT ListSelect
			mRLwifioff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRBwifioff.setChecked(true);
					mRBwifion.setChecked(false);
					mWifioo = CHECKOFF;
					// Choosing off clears the network choice so onAdd takes the off branch.
					mCheckedIndex = WRONG;
				}
			});

			// Add listen
			if (mAdd != null) {
				mAdd.setOnClickListener(new Addlistener());
			}
			// Cancel listen
			if (mCancel != null) {
				mCancel.setOnClickListener(new Cancellistener());
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // create menu
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	private boolean setParam(String param) { // use string param to set activity
		if (param == null || param.isEmpty()) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			// These keys must match the ones onAdd writes, or the restore fails.
			mCheckedIndex = jsonObject.getInt("Wi-Fi check"); // get CHECK
			mWifiSSID = jsonObject.getString("Wi-Fi SSID"); // get SSID
			mNetworkID = jsonObject.getInt("Wi-Fi netID"); // get NetID
			mWifioo = jsonObject.getInt("Wi-Fi on/off"); // get on/off
			Log.i(TAG, mNetworkID + mWifiSSID);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception : " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // selected menu item

		switch (item.getItemId()) {
		case android.R.id.home:
			try { // return back
				WifiPluginConfigureActivity.this.onBackPressed();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}

			break;

		case R.id.menu_helper:
			Intent intent = new Intent(this, PluginHelperActivity.class); // helper
			intent.putExtra("Plugin Name", this.getResources().getString(
					R.string.one_wifi_plugin));
			intent.putExtra(
					"Plugin Type",
					this.getResources().getString(R.string.type_Action_wifi));
			intent.putExtra("Plugin Description", this.getResources()
					.getString(R.string.description_wifi));
			startActivity(intent);
			break;

		default:
			return super.onOptionsItemSelected(item);

		}
		// Handled items fall through to false.
		return false;
	}


	class Addlistener implements View.OnClickListener { // Listener of add
		@Override
		public void onClick(View v) {
			onAdd(); // listen do what
		}
	}

	class Cancellistener implements View.OnClickListener { // Listener of cancel
		@Override
		public void onClick(View v) {
			onCancel(); // listen do what
		}
	}

	public void onAdd() { // add method
		// Neither radio checked means the activity stays open and nothing is returned.
		if (!mRBwifioff.isChecked() && !mRBwifion.isChecked()) { // if nothing selected
			Toast.makeText(this, R.string.noteselect,
					Toast.LENGTH_LONG).show(); // warn
		} else {

			JSONObject jsonObject = new JSONObject(); // new JSONObject
			try {
				List<WifiConfiguration> temp = mWifiManager
						.getConfiguredNetworks(); // get list
				// mCheckedIndex is a position in the configured-network list, possibly restored
				// from saved params, and must be below temp.size() for temp.get to succeed.
				if (mCheckedIndex != WRONG && temp != null
						&& mCheckedIndex < temp.size()) {
					// a network was chosen: put its netID and SSID
					jsonObject.put("Wi-Fi netID",
							temp.get(mCheckedIndex).networkId);
					jsonObject.put("Wi-Fi SSID", temp.get(mCheckedIndex).SSID);
					jsonObject.put("Wi-Fi on/off", mWifioo); // put on/off
					jsonObject.put("Wi-Fi check", mCheckedIndex); // put check
				} else if (mWifioo == CHECKON) {
					// not select in the list: auto address
					jsonObject.put("Wi-Fi netID", CHECKOFF);
					jsonObject.put("Wi-Fi SSID", MNAME);
					jsonObject.put("Wi-Fi on/off", mWifioo);
					jsonObject.put("Wi-Fi check", WRONG);
				} else if (mWifioo == CHECKOFF) {
					// if off
					jsonObject.put("Wi-Fi on/off", mWifioo);
					jsonObject.put("Wi-Fi check", mCheckedIndex);
					// With Wi-Fi off, the SSID is saved as the text "NULL" and netID as 0.
					jsonObject.put("Wi-Fi SSID", MNULL);
					jsonObject.put("Wi-Fi netID", CHECKOFF);
				}
			} catch (JSONException e) { // exception json
				e.printStackTrace();
				Log.e(TAG, "Exception :" + e.getMessage());
			}

			// return to the old state
			if (mTempCheck == true) {
				mWifiManager.setWifiEnabled(false);
				mTempCheck = false;
			}

			// remove and put message
			mIntent.removeExtra("iplugin-param-extra");
			// The result goes back on the same intent that brought the params in, under the same
			// extra key.
			mIntent.putExtra("iplugin-param-extra", jsonObject.toString());
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	}

	public void onCancel() { // cancel

		// return to the old state
		if (mTempCheck == true) {
			mWifiManager.setWifiEnabled(false);
			mTempCheck = false;
		}
		
		finish();
	}

	@Override
	public void onBackPressed() { // back key and up arrow
		onCancel();
	}

}

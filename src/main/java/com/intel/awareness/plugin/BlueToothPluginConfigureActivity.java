/*
 * Lets the user pick one paired Bluetooth device and an on/off choice, and returns both as JSON in
 * the launching intent's "iplugin-param-extra" extra. onCreate reads any earlier JSON from that
 * extra to preset the label and the switch. onStart gets the adapter and either loads the bonded
 * devices at once or turns Bluetooth on and waits for the state broadcast. Tapping the connection
 * row fills the list, a list tap records mSelectedPosition, and Add maps that position back to a
 * device name by iterating the same set. mCheck records whether this activity enabled Bluetooth,
 * so onStop can turn it off again.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothPluginConfigureActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "BlueToothPluginConfigureActivity";

	private BluetoothAdapter	mBluetoothAdapter	= null;
	/**
	 * Bonded devices from the adapter; the order its iterator returns them in sets the row
	 * positions used by both RListener and onAdd.
	 */
	private Set<BluetoothDevice>	mPairedDevices		= null;
	private ArrayList<HashMap<String, Object>> mListItem = null;

	private ActionBar	mActionBar	= null;
	private Switch	    mSth		= null;
	private RelativeLayout	mRlt	= null;
	private ListView	mLst		= null;
	private CheckBox	mCb			= null;
	private CheckBox	mCb1		= null;
	private TextView	mAdd		= null;
	private TextView	mCancel		= null;
	private TextView	mNormal		= null;
	private IntentFilter 		mFilter = null;
	private Intent				mIntent = null;

 	/**
 	 * Stays -1 until a row is chosen or saved JSON is read; with -1 onAdd matches no device, so
 	 * mMBT keeps any earlier value.
 	 */
 	private int mSelectedPosition = -1;
	/**
	 * Counts list taps that found a checkbox; only the first tap seeds mSelectedPosition.
	 */
	private int mCount= 0;
	/**
	 * Holds MBTON or MBTOFF; set by the switch listener and by saved JSON.
	 */
	private int mBtoo = 0;
	/**
	 * Set to 1 while this activity has registered mBlueToothState and enabled Bluetooth itself;
	 * onStop clears it.
	 */
	private int mCheck = 0;
	
	private static final int MBTOFF = 0;
	private static final int MBTON = 1;

	private String mParams = null;
	/**
	 * Name of the chosen device; while it is null, onAdd shows a warning instead of finishing.
	 */
	private String mMBT    = null;
	

	// Waits for Bluetooth to be switched on, then loads the paired devices
	private BroadcastReceiver mBlueToothState = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String extraState = BluetoothAdapter.EXTRA_STATE;
			// The -1 default means a broadcast without the extra matches no state and is ignored.
			int state = intent.getIntExtra(extraState, -1);

			Log.i(TAG, "I'm in Blue Tooth State");
			if (state == BluetoothAdapter.STATE_ON)
			{
				Log.i(TAG, "I get the right state");
				// RListener is attached only after the bonded set is loaded, so a tap on the row
				// never reads a null set.
				mPairedDevices = mBluetoothAdapter.getBondedDevices();
				if (mRlt != null)
				{
					mRlt.setOnClickListener(new RListener());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_plugin);
		
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);		

		mRlt    = (RelativeLayout) findViewById(R.id.bt_connection);
		mSth    = (Switch)findViewById(R.id.switch1);
		mLst    = (ListView)findViewById(R.id.bt_list);
		mAdd    = (TextView) findViewById(R.id.add_action);
		mCancel = (TextView) findViewById(R.id.cancel);
		mNormal = (TextView) findViewById(R.id.ringer_mode_state);
		
		mIntent = getIntent();
		mParams = mIntent.getStringExtra("iplugin-param-extra");
		
		if ((mNormal != null) && (mParams != null))
		{
			// Fills mSelectedPosition, mBtoo and mMBT from the JSON. On a parse error, fields read
			// before the failing key keep their new values.
			setParam(mParams);
			mNormal.setText(mMBT);
			if (mBtoo == MBTON)
			{
				// The switch listener is attached only below, so this setChecked does not call
				// onCheckedChanged.
				mSth.setChecked(true);
			}
		}
		
		if (mSth != null)
		{
			mSth.setOnCheckedChangeListener(this);
		}
		
		if (mLst != null)
		{
			mLst.setOnItemClickListener(new LListener());
		}

		if (mAdd != null)
		{
			mAdd.setOnClickListener(new AddListener());
		}
		
		if (mCancel != null)
		{
			mCancel.setOnClickListener(new CancelListener());
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(TAG, "I'm in onStart");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.i(TAG, "isEnabled ? " + mBluetoothAdapter.isEnabled());
		if (mBluetoothAdapter.isEnabled())
		{
			// Bluetooth is already on, so the devices load at once and no receiver is registered.
			mPairedDevices = mBluetoothAdapter.getBondedDevices();
			Log.i(TAG, "I'm in if state");
			Log.i(TAG, "mRlt is " + mRlt.toString());
			if (mRlt != null)
			{
				mRlt.setOnClickListener(new RListener());
			}
		} else
		{
			// The receiver is registered before enable() so the STATE_ON broadcast that follows is
			// not missed.
			mFilter = new IntentFilter();
			mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBlueToothState, mFilter);
			mCheck = 1;
			mBluetoothAdapter.enable();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "I'm in onStop");
		// Switch Bluetooth back off if this activity turned it on
		if (mCheck == 1)
		{
			unregisterReceiver(mBlueToothState);
			mBluetoothAdapter.disable();
			mCheck = 0;
		}
		// onStart fetches the adapter again each time the activity starts.
		mBluetoothAdapter = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	/**
	 * Keeps mBtoo in step with the switch; the value reaches the caller only when onAdd builds the
	 * JSON.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
	{
		if (isChecked)
		{
			mBtoo = MBTON;
		} 
		else
		{
			mBtoo = MBTOFF;
		}
	}

		/**
		 * Up goes back without setting a result; the helper item opens PluginHelperActivity with
		 * this plugin's name, type and description.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
			case android.R.id.home:
				try
				{
				onBackPressed();
				} catch (IllegalStateException e)
				{
				e.printStackTrace();
				}
				break;
			case R.id.menu_helper:
				Intent intent = new Intent(this, PluginHelperActivity.class);
				intent.putExtra("Plugin Name", this.getResources().getString(
						R.string.one_bt_plugin));
				intent.putExtra("Plugin Type", this.getResources().getString(
						R.string.type_Action_bt));
				intent.putExtra("Plugin Description", this.getResources()
						.getString(R.string.description_bt));
				this.startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			// Items handled here return false; all others go to the superclass.
			return false;
		}

		/**
		 * Returns false for null or empty input and on any parse error; getInt and getString throw
		 * when a key is missing, so all three keys are required.
		 */
		private boolean  setParam(String params)
		{
			if ((params == null) || params.isEmpty())
			{
				return false;
			}
			
			try
			{
				JSONObject jsonobj = new JSONObject(params);

				mSelectedPosition = jsonobj.getInt("bluetooth-number");
				mBtoo = jsonobj.getInt("bluetooth-on/off");
				mMBT  = jsonobj.getString("bluetooth-ssid");	
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Log.e(TAG, "Exception: " + e.getMessage());
				return false;
			}
			
			return true;
			
		}
		
		
		/**
		 * Resolves mSelectedPosition to a device name, then returns the JSON to the caller and
		 * finishes; with no name it shows a warning and stays open.
		 */
		public void onAdd()
		{
			// Look up the name of the device at the selected position
			if ((mPairedDevices != null) && (mPairedDevices.size() > 0))
			{
		        // Rows map to devices by iteration order: selecting the third row gives
		        // mSelectedPosition 2, which matches the third device returned by the iterator.
		        int index = 0;
		        for (Iterator<BluetoothDevice> iterator = mPairedDevices.iterator(); iterator.hasNext(); ) 
		        {
		        	BluetoothDevice device = iterator.next();
		        	// A position past the end of the set matches nothing, and mMBT then keeps its
		        	// earlier value, such as the name read from saved JSON.
		        	if (index == mSelectedPosition)
		        	{
		        		this.mMBT = device.getName();
		        	}
		        	index++;
		        	
		        }
			} 

			if (this.mMBT == null)
			{
				Toast.makeText(this, R.string.btwarning, Toast.LENGTH_LONG)
				.show();
			} 
			else
			{
				JSONObject jsobj = new JSONObject();
				try
				{
					// For example, picking the third row with the switch on writes number 2,
					// on/off 1 and that device's name.
					jsobj.put("bluetooth-number", mSelectedPosition);
					jsobj.put("bluetooth-on/off", this.mBtoo);
					jsobj.put("bluetooth-ssid"  , this.mMBT);
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e(TAG, "Exception: " + e.getMessage());
				}
				// The incoming extra is replaced on the same intent, so the caller reads the new
				// JSON under the same key.
				mIntent.removeExtra("iplugin-param-extra");
				mIntent.putExtra("iplugin-param-extra", jsobj.toString());
				setResult(RESULT_OK, mIntent);
				finish();
			}

		}

 	
	/**
	 * Finishes without setResult, so the caller gets the default RESULT_CANCELED.
	 */
	public void onCancel()
	{
			finish();
	}
	
	// Keeps a single device checked in the list
	class LListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			if (view != null)
			{
				// Looks for the checkbox inside the tapped row view; a row without one is ignored
				// and does not count as a tap.
				mCb = (CheckBox) view.findViewById(R.id.bluetooth_checkbox);
				if (mCb != null)
				{
					mCount++;
					if (mCount == 1)
					{
					   // On the first click mSelectedPosition equals position, so the else branch runs
					   // and mCb1 is set before any later click unchecks it.
					   mSelectedPosition = position;	
					} 
					if (mSelectedPosition != position)
					{
						mSelectedPosition = position;
						// mCb1 holds the checkbox of the previous selection; unchecking it keeps
						// only one row checked.
						mCb1.setChecked(false);
						mCb.setChecked(true);
						mCb1 = mCb;
					} 
					else
					{
						mCb.setChecked(true);
						mCb1 = mCb;
					}
				}
			}
		}
	}
	
	// Fills the list with the paired devices
	class RListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			// A new list is built on every tap, so repeated taps rebuild the rows rather than
			// appending to them.
			mListItem = new ArrayList<HashMap<String, Object>>();

			// An empty bonded set shows a warning but still installs an empty adapter, which
			// clears any earlier rows.
			if (mPairedDevices.size() > 0)
			{
				for (BluetoothDevice device : mPairedDevices)
				{
					Log.i(TAG, "Device information: " + device.getName());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.ic_connection_bt);
					map.put("ItemTitle", device.getName());
					Log.i(TAG, "My name is :" + device.getName());
					mListItem.add(map);
				}
			} 
			else
			{
				Toast.makeText(BlueToothPluginConfigureActivity.this,
						R.string.warning_bt, Toast.LENGTH_LONG).show();
			}

			// Maps each row's ItemImage and ItemTitle keys to the icon and name views in the
			// bluetooth_list layout.
			SimpleAdapter listItemAdapter = new SimpleAdapter(BlueToothPluginConfigureActivity.this, mListItem,
					R.layout.bluetooth_list,
					new String[]
							{ "ItemImage", "ItemTitle" },
					new int[]
							{ R.id.bluetooth_icon, R.id.bluetooth_name });

			mLst.setAdapter(listItemAdapter);
		}
	}

	class AddListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onAdd();
		}
	}
	
	class CancelListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onCancel();
		}
	}
}

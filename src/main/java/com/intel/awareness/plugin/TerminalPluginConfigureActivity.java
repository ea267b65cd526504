/*
 * Lets the user choose which face and orientation states should fire the terminal trigger, and
 * whether it applies only during a call, then returns that choice as JSON. An incoming
 * iplugin-param-extra string pre-checks states and sets the spinner, and row clicks toggle entries
 * in mSelectedTerminalList. Add serializes the list, version and precondition back into the same
 * extra on the launching Intent and finishes with RESULT_OK. The keys written (value, define,
 * precondition) are the ones TerminalPlugin.setParam reads.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalPluginConfigureActivity extends Activity {


	private final static String TAG ="TerminalPlugin";
	/**
	 * Written as the version field of the result JSON.
	 */
	private final static int PARAM_VERSION = 1;

	private Intent mIntent = null;
	private String mParams = null;
	private TextView mTxtAddAction = null;
	private TextView mTxtCancel = null;
	private Spinner mSpSelection;
	/**
	 * Precondition string for the result; only the spinner listener sets it, to none for item 0
	 * and to incall otherwise.
	 */
	private String mAlwaysOn;

	/**
	 * One row per terminal type, in TerminalPluginInfo order.
	 */
	private ArrayList<TerminalPluginInfo> mTerminalList = new ArrayList<>();
	/**
	 * Define strings of the checked states, such as face_up. Row clicks never add duplicates, but
	 * setParam appends whatever the input lists.
	 */
	private ArrayList<String> mSelectedTerminalList = new ArrayList<>();

	private TerminalAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_plugin);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mIntent = getIntent(); 
		mParams = mIntent.getStringExtra("iplugin-param-extra");

		mSpSelection = (Spinner)findViewById(R.id.sp_choose_state);
		// Everything to the end of onCreate sits inside this check, including param loading, click
		// handlers and the list, so none of it runs when the spinner view is absent.
		if(mSpSelection != null){
			mSpSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, 
						long id){
					if(mSpSelection.getSelectedItemId() == 0)
						mAlwaysOn = "none";
					else
						mAlwaysOn = "incall";

					Log.i(TAG,"id is " + mSpSelection.getSelectedItemId() + " " + mAlwaysOn);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					return;
				}
			});

		/* Set Param */
		if(mParams != null)
			setParam(mParams);
		
		/* OnClick */
		mTxtAddAction = (TextView)findViewById(R.id.add_action);
		mTxtCancel = (TextView)findViewById(R.id.cancel);

		if(mTxtAddAction != null){
			mTxtAddAction.setOnClickListener(new TextView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add will not finish with no states checked; it shows a toast instead.
					if (mSelectedTerminalList.size() == 0) {
						Toast.makeText(TerminalPluginConfigureActivity.this, R.string.noteselect, Toast.LENGTH_LONG).show();
					} else {
						mTxtAddAction.setTextColor(getResources().getColor(R.color.title_white));
						onAdd();
					}
				}
			});
		}

		if(mTxtCancel != null){
			mTxtCancel.setOnClickListener(new TextView.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCancel();
				}
			});
		}
		
		// Each index must stay below TerminalPluginInfo.getSize(), because create reads its arrays
		// at that index.
		for(int i = 0; i < GesturePluginConfigureActivity.GesturePluginInfo.getSize(); ++i) {
			mTerminalList.add(TerminalPluginInfo.create(i));
		}

		mAdapter = new TerminalAdapter(this, R.layout.terminal_list_layout, R.id.terminal_name, mTerminalList);

		ListView mlist = (ListView)findViewById(R.id.terminal_list);
		if(mlist != null){
			mlist.setAdapter(mAdapter);
		}
		}
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		// Inflate the menu; this adds items to the action bar if it is present.  
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;  
	}
	
	/**
	 * Appends each define in the value array to mSelectedTerminalList, then moves the spinner to 0
	 * for none or 1 for incall; any other precondition string leaves the spinner as it is. A parse
	 * error stops at that point and keeps the entries already added.
	 */
	private boolean setParam(String param) {
		if ( param == null || param.isEmpty() ) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(param);
			JSONArray jsonArray = jsonObject.getJSONArray("value");

			for (int i = 0; i < jsonArray.length(); i++) {
				mSelectedTerminalList.add(jsonArray.getJSONObject(i).getString(TerminalPluginInfo.TERMINAL_DEFINE));
			}
			// Read after the loop, so a missing precondition key throws only once the states have
			// been loaded.
			String precondition = jsonObject.getString("precondition");
			if ("none".equals(precondition)) {
				mSpSelection.setSelection(0);
			} else if ("incall".equals(precondition)) {
				mSpSelection.setSelection(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
		}
		return false;
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		// Home acts as back. An IllegalStateException from onBackPressed is printed rather than
		// propagated.
		switch (item.getItemId()) {  
			case android.R.id.home:  
				try{
					onBackPressed();

				} catch(IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			// Opens the help screen, passing the plugin name, type and description strings from
			// resources.
			case R.id.menu_helper:  
				Intent intent = new Intent(this,PluginHelperActivity.class);  
				
				intent.putExtra("Plugin Name", getResources().getString(R.string.one_terminal_plugin));  
				intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action_terminal));
				intent.putExtra("Plugin Description", getResources().getString(R.string.description_terminal_helper));
				
				startActivity(intent);  
				break;  
			default:  
				// If we got here, the user's action was not recognized.  
				// Invoke the superclass to handle it.  
				return super.onOptionsItemSelected(item);  

		}  
		return false;  
	} 

	/**
	 * Replaces the param extra on the Intent that launched this activity and returns that Intent
	 * as the result, so the caller reads the new JSON under the same key it sent.
	 */
	public void onAdd() {
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
		setResult(RESULT_OK,mIntent);  
		finish();
	}

	/**
	 * With rows present this produces, e.g.,
	 * {"version":1,"value":[{"define":"face_up"}],"precondition":"incall"}; with no rows it
	 * returns {}. If mAlwaysOn is still null, JSONObject.put drops the precondition key, which
	 * TerminalPlugin treats as no precondition.
	 */
	private String writeParamIntoJsonString() {
		JSONObject jsonObject = new JSONObject();
		if (!mAdapter.isEmpty()) {
			try {
				jsonObject.put("version", PARAM_VERSION);
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < mSelectedTerminalList.size(); ++i) {
					jsonArray.put(new JSONObject().put(TerminalPluginInfo.TERMINAL_DEFINE, mSelectedTerminalList.get(i)));
				}
				jsonObject.put("value", jsonArray);
				jsonObject.put("precondition", mAlwaysOn);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception :" + e.getMessage());
			}
		}
		return jsonObject.toString();
	}

	public void onCancel() {
		finish();
	}

	/**
	 * Three parallel arrays share one index: entry i of MTERMINALTYPES is the define string, of
	 * MTERMINALNAMERES its label, and of NTERMINALICONRES its icon. They must keep the same length
	 * and order.
	 */
	static final class TerminalPluginInfo {
		
		public static final String TERMINAL_DEFINE = "define";
		public static final String TERMINAL_TYPE_NONE = "none";
		public static final String TERMINAL_TYPE_FACEUP = "face_up";
		public static final String TERMINAL_TYPE_FACEDOWN = "face_down";
		public static final String TERMINAL_TYPE_PORTRAITUP = "portrait_up";
		public static final String TERMINAL_TYPE_PORTRAITDOWN = "portrait_down";
		public static final String TERMINAL_TYPE_LANDSCAPEUP = "landscape_up";
		public static final String TERMINAL_TYPE_LANDSCAPEDOWN = "landscape_down";

		private static final String[] MTERMINALTYPES = {
			TERMINAL_TYPE_FACEUP, 
			TERMINAL_TYPE_FACEDOWN, 
			TERMINAL_TYPE_PORTRAITUP, 
			TERMINAL_TYPE_PORTRAITDOWN, 
			TERMINAL_TYPE_LANDSCAPEUP, 
			TERMINAL_TYPE_LANDSCAPEDOWN};
		
		private static final int[] MTERMINALNAMERES = {
			R.string.TERMINAL_TYPE_FACEUP_DISPLAYNAME,
			R.string.TERMINAL_TYPE_FACEDOWN_DISPLAYNAME,
			R.string.TERMINAL_TYPE_PORTRAITUP_DISPLAYNAME,
			R.string.TERMINAL_TYPE_PORTRAITDOWN_DISPLAYNAME,
			R.string.TERMINAL_TYPE_LANDSCAPEUP_DISPLAYNAME,
			R.string.TERMINAL_TYPE_LANDSCAPEDOWN_DISPLAYNAME
		};

		private static final int[] NTERMINALICONRES = {
			R.drawable.ic_terminal_turn_face_up,
			R.drawable.ic_terminal_turn_face_down,
			R.drawable.ic_terminal_turn_portrait_up,
			R.drawable.ic_terminal_turn_portrait_down,
			R.drawable.ic_terminal_turn_landscape_up,
			R.drawable.ic_terminal_turn_landscape_down
		};

		private int mDisplayName = -1;
		private int mIconImageId = R.drawable.ic_terminal_face_up;

		private TerminalPluginInfo(String value, int displayName, int iconImageId) {
			mDisplayName = displayName;
			mIconImageId = iconImageId;
		}

		/**
		 * i must be below getSize(). Rows keep only the display name and icon, so getView looks
		 * the type up again with getType(position).
		 */
		public static TerminalPluginInfo create(int i) {
			return new TerminalPluginInfo(MTERMINALTYPES[i], MTERMINALNAMERES[i], NTERMINALICONRES[i]);
		}

		public static int getSize() {
			return MTERMINALTYPES.length;
		}

		public static String getType(int seq) {
			return MTERMINALTYPES[seq];
		}
		
		public static int getNameRes(int seq) {
			return MTERMINALNAMERES[seq];
		}

		public static int getIconRes(int seq) {
			return NTERMINALICONRES[seq];
		}
	}

	class TerminalAdapter extends ArrayAdapter<TerminalPluginInfo>{
		public TerminalAdapter(Context context, int textViewResourceId,List<TerminalPluginInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		public TerminalAdapter(Context context, int resource, int textViewResourceId, List<TerminalPluginInfo> list) {
			super(context, resource, textViewResourceId, list);
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, so the listener and
		 * check state are set anew each time.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.terminal_list_layout, parent, false);
			final int pos = position;

			if (row != null) {

				// A click anywhere on the row flips its checkbox, then adds or removes that
				// position's type in mSelectedTerminalList, so clicks never leave duplicates.
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.terminal_checkbox);
						if (cb != null) {
							cb.setChecked(!cb.isChecked());

							if(cb.isChecked() && !mSelectedTerminalList.contains(TerminalPluginInfo.getType(pos)))
								mSelectedTerminalList.add(TerminalPluginInfo.getType(pos));
							if(!cb.isChecked() && mSelectedTerminalList.contains(TerminalPluginInfo.getType(pos)))
								mSelectedTerminalList.remove(TerminalPluginInfo.getType(pos));
						}
					}
				});

				TextView txtTerminalName = (TextView) row.findViewById(R.id.terminal_name);
				if (txtTerminalName != null) {
					txtTerminalName.setText(mTerminalList.get(position).mDisplayName);
				}

				ImageView ic = (ImageView) row.findViewById(R.id.terminal_icon);
				if (ic != null) {
					ic.setImageResource(mTerminalList.get(position).mIconImageId);
				}
				
				// Restores check state from mSelectedTerminalList; when that list is empty, the
				// checkbox keeps its layout default.
				CheckBox cb = (CheckBox) row.findViewById(R.id.terminal_checkbox);
				if (cb != null && !mSelectedTerminalList.isEmpty()) {
					if(mSelectedTerminalList.contains(TerminalPluginInfo.getType(position)))
						cb.setChecked(true);
					else
						cb.setChecked(false);
				}
			}
			return row;
		}
	}
}

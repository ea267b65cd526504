/*
 * Lets the user choose orientation names and a precondition, and returns them as the plugin's
 * parameter string. onCreate loads any existing parameter from the "iplugin-param-extra" extra
 * into mSelectedTerminalList and the spinner, then builds one list row per orientation type.
 * Tapping a row toggles its checkbox and the selected list. Add needs at least one selection; it
 * then writes version, the "value" array of "define" objects and "precondition" into that same
 * extra, in the layout TerminalStatePlugin.setParam reads, and finishes with RESULT_OK.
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

public class TerminalStatePluginConfigureActivity extends Activity {
	/** Constant */
	/* Format of Param String */
	private static final int PARAM_VERSION = 1;
	private static final String TAG = "TerminalPlugin";

	private Intent mIntent = null;
	private String mParams = null;
	private TextView mTxtAddAction = null;
	private TextView mTxtCancel = null;
	private Spinner mSpSelection;

	private ArrayList<TerminalStatePluginInfo> mTerminalList = new ArrayList<TerminalStatePluginInfo>();
	/**
	 * Holds the type names that get saved. setParam fills it from an existing parameter, and row
	 * taps add or remove entries; the saved parameter is built from this list, not from the
	 * checkboxes.
	 */
	private ArrayList<String> mSelectedTerminalList = new ArrayList<String>();
	private TerminalAdapter mAdapter = null;

	/**
	 * Holds the precondition string written into the parameter. Only the spinner callback sets it:
	 * position id 0 gives "none" and any other gives "incall".
	 */
	private String mAlwaysOn;

	/**
	 * Three parallel arrays share one index: the type name, the display string resource and the
	 * icon resource. create(i), getType(i) and list row i all refer to the same entry, so the
	 * arrays must keep the same order and length.
	 */
	final static class TerminalStatePluginInfo {
		public static final String TERMINAL_DEFINE = "define";
		/* Terminal_TYPE */
		public static final String TERMINAL_TYPE_FACEUP = "face_up";
		public static final String TERMINAL_TYPE_FACEDOWN = "face_down";
		public static final String TERMINAL_TYPE_PORTRAITUP = "portrait_up";
		public static final String TERMINAL_TYPE_PORTRAITDOWN = "portrait_down";
		public static final String TERMINAL_TYPE_LANDSCAPEUP = "landscape_up";
		public static final String TERMINAL_TYPE_LANDSCAPEDOWN = "landscape_down";
		public static final String TERMINAL_TYPE_NONE = "none";

		/* Constants Special for Terminal Plugin */
		private static final String[] MTERMINALTYPES = new String[] {
				TERMINAL_TYPE_FACEUP, TERMINAL_TYPE_FACEDOWN,
				TERMINAL_TYPE_PORTRAITUP, TERMINAL_TYPE_PORTRAITDOWN,
				TERMINAL_TYPE_LANDSCAPEUP, TERMINAL_TYPE_LANDSCAPEDOWN };

		private static final int[] MTERMINALNAMERES = {
				R.string.TERMINAL_STATE_TYPE_FACEUP_DISPLAYNAME,
				R.string.TERMINAL_STATE_TYPE_FACEDOWN_DISPLAYNAME,
				R.string.TERMINAL_STATE_TYPE_PORTRAITUP_DISPLAYNAME,
				R.string.TERMINAL_STATE_TYPE_PORTRAITDOWN_DISPLAYNAME,
				R.string.TERMINAL_STATE_TYPE_LANDSCAPEUP_DISPLAYNAME,
				R.string.TERMINAL_STATE_TYPE_LANDSCAPEDOWN_DISPLAYNAME };

		private static final int[] MTERMINALICONRES = {
				R.drawable.ic_terminal_face_up, R.drawable.ic_terminal_face_down,
				R.drawable.ic_terminal_portrait_up,
				R.drawable.ic_terminal_portrait_down,
				R.drawable.ic_terminal_landscape_up,
				R.drawable.ic_terminal_landscape_down };

		private int mDisplayName = -1;
		private int mIconImageId;

		{
			// This default icon is always replaced by the constructor.
			mIconImageId = R.drawable.ic_terminal_face_up;
		}

		private TerminalStatePluginInfo(String value, int displayName,
				int iconImageId) {
			mDisplayName = displayName;
			mIconImageId = iconImageId;
		}

		public static TerminalStatePluginInfo create(int i) {
			return new TerminalStatePluginInfo(MTERMINALTYPES[i],
					MTERMINALNAMERES[i], MTERMINALICONRES[i]);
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
			return MTERMINALICONRES[seq];
		}
	}

	class TerminalAdapter extends ArrayAdapter<TerminalStatePluginInfo> {

		public TerminalAdapter(Context context, int textViewResourceId,
				List<TerminalStatePluginInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		public TerminalAdapter(Context context, int resource,
				int textViewResourceId, List<TerminalStatePluginInfo> list) {
			super(context, resource, textViewResourceId, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(
					R.layout.terminal_list_layout, parent, false);
			// Captures the row position so the click handler toggles the type belonging to this
			// row.
			final int pos = position;
			if (null == row) {
				return row;
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox is flipped first and mSelectedTerminalList is synced after it:
					// checked adds the type if absent, unchecked removes it if present.
					CheckBox cb = (CheckBox) v
							.findViewById(R.id.terminal_checkbox);
					if (cb != null) {
						cb.setChecked(!cb.isChecked());

						if (cb.isChecked()) {
							if (!mSelectedTerminalList
									.contains(TerminalStatePluginInfo
											.getType(pos))) {
								mSelectedTerminalList
										.add(TerminalStatePluginInfo
												.getType(pos));
							}
						}

						if (!cb.isChecked()) {
							if (mSelectedTerminalList
									.contains(TerminalStatePluginInfo
											.getType(pos))) {
								mSelectedTerminalList
										.remove(TerminalStatePluginInfo
												.getType(pos));
							}
						}
					}
				}
			});

			TextView txtTerminalName = (TextView) row
					.findViewById(R.id.terminal_name);
			if (txtTerminalName != null) {
				txtTerminalName.setText(mTerminalList.get(position).mDisplayName);
			}

			ImageView ic = (ImageView) row.findViewById(R.id.terminal_icon);
			if (ic != null) {
				ic.setImageResource(mTerminalList.get(position).mIconImageId);
			}

			CheckBox cb = (CheckBox) row.findViewById(R.id.terminal_checkbox);
			if (cb != null) {
				// Rows take their checked state from mSelectedTerminalList, so a row rebuilt while
				// scrolling shows the current selection. With nothing selected, the checkbox keeps
				// its state from the layout.
				if (!mSelectedTerminalList.isEmpty()) {
					if (mSelectedTerminalList
							.contains(TerminalStatePluginInfo.getType(position))) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}
				}
			}

			return row;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_state_plugin);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mIntent = getIntent();
		mParams = mIntent
				.getStringExtra("iplugin-param-extra");

		mSpSelection = (Spinner) findViewById(R.id.sp_choose_state);
		if (null != mSpSelection) {
			mSpSelection
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Uses the selected item id: 0 means no precondition, and any other id
							// means the plugin works only during calls.
							if (0 == mSpSelection.getSelectedItemId()) {
								mAlwaysOn = TerminalStatePlugin.VALUE_PRARM_PRECONDITION_NONE;
							} else {
								mAlwaysOn = TerminalStatePlugin.VALUE_PARAM_PRECONDITION_INCALL;
							}
							Log.i(
									TAG,
									"id is " + mSpSelection.getSelectedItemId()
											+ " " + mAlwaysOn);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// Deal with the PARAMs first
			if (null != mParams) {
				// Runs after the spinner listener is attached, so the selection setParam restores
				// also reaches mAlwaysOn through onItemSelected.
				setParam(mParams);
			}

			mTxtAddAction = (TextView) findViewById(R.id.add_action);
			mTxtCancel = (TextView) findViewById(R.id.cancel);
			if (null != mTxtAddAction) {
				mTxtAddAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping Add with nothing selected only shows a toast and keeps the
						// activity open.
						if (mSelectedTerminalList.size() == 0) {
							Toast
									.makeText(TerminalStatePluginConfigureActivity.this,
											R.string.noteselect,
											Toast.LENGTH_LONG).show();
						} else {
							mTxtAddAction.setTextColor(getResources()
									.getColor(R.color.title_white));
							onAdd();
						}
					}
				});
			}

			if (null != mTxtCancel) {
				mTxtCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancel();
					}
				});
			}

			// Rows are built once in array order, so adapter position i matches index i of the
			// info arrays used by getType.
			for (int i = 0; i < TerminalStatePluginInfo.getSize(); i++)
				mTerminalList.add(TerminalStatePluginInfo.create(i));

			mAdapter = new TerminalAdapter(this, R.layout.terminal_state_list_layout,
					R.id.terminal_name, mTerminalList);
			ListView mlist = (ListView) findViewById(R.id.terminal_list);
			if (mlist != null) {
				mlist.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	/**
	 * Appends each "define" to the selected list, then sets spinner position 0 for "none" and 1
	 * for "incall"; any other precondition leaves the spinner as it is. A JSON error stops parsing
	 * where it happened and keeps the entries already added.
	 */
	private boolean setParam(String param) {
		if ((param != null) && (!param.isEmpty())) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				JSONArray jsonArray = jsonObject
						.getJSONArray(TerminalStatePlugin.PARAM_KEY_VALUE);
				for (int i = 0; i < jsonArray.length(); i++) {
					mSelectedTerminalList.add(jsonArray.getJSONObject(i)
							.getString(TerminalStatePluginInfo.TERMINAL_DEFINE));
				}

				String precondition = jsonObject.getString(TerminalStatePlugin.PARAM_PRECONDITION);
				if (TerminalStatePlugin.VALUE_PRARM_PRECONDITION_NONE.equals(precondition)) {
					mSpSelection.setSelection(0);
				} else if (TerminalStatePlugin.VALUE_PARAM_PRECONDITION_INCALL.equals(precondition)) {
					mSpSelection.setSelection(1);
				}
			} catch (JSONException je) {
				je.printStackTrace();
				Log.e(TAG, "Exception :" + je.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Home acts like back. The helper item opens PluginHelperActivity with this plugin's name,
		// type and description strings; both handled items return false.
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				onBackPressed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_helper: {
			intent = new Intent(this, PluginHelperActivity.class);
			intent.putExtra("Plugin Name",
					this.getResources().getString(R.string.one_state_terminal_plugin));
			intent.putExtra("Plugin Type",
					this.getResources().getString(
							R.string.type_Action_terminal_state));
			intent.putExtra("Plugin Description",
					this.getResources().getString(
							R.string.description_terminal_state_helper));
			startActivity(intent);
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	public void onAdd() {
		// Replaces the extra in the intent that launched the activity and returns that intent as
		// the result.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra",
				writeParamIntoJsonString());
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Example: selecting face_up and then portrait_down, with spinner id 1, gives
	 * {"version":1,"value":[{"define":"face_up"},{"define":"portrait_down"}],"precondition":"incall"}.
	 * If mAlwaysOn is null, org.json's put drops the key, and the plugin then reads it as "none".
	 * An empty adapter yields "{}".
	 */
	private String writeParamIntoJsonString() {
		JSONObject jsonObject = new JSONObject();
		if (!mAdapter.isEmpty()) {

			try {
				jsonObject.put("version",
						PARAM_VERSION);

				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < mSelectedTerminalList.size(); i++) {
					JSONObject newJO = new JSONObject().put(
							TerminalStatePluginInfo.TERMINAL_DEFINE,
							mSelectedTerminalList.get(i));
					jsonArray.put(newJO);
				}
				jsonObject.put("value", jsonArray);

				/*
				 * Add precondition Item
				 */
				jsonObject.put(TerminalStatePlugin.PARAM_PRECONDITION, mAlwaysOn);

			} catch (JSONException je) {
				je.printStackTrace();
				Log.e(TAG, "Exception :" + je.getMessage());
			}
		}

		return jsonObject.toString();
	}

	public void onCancel() {
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED and its extra
		// is left unchanged.
		finish();
	}

}

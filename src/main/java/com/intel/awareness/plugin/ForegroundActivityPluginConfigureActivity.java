/*
 * Configuration screen for the foreground-activity condition: it lists the home app and every
 * installed package that has a launch intent, lets the user tick entries, and returns the
 * selection as the plugin's JSON parameter. onCreate first restores earlier selections from the
 * 'iplugin-param-extra' extra through setParam, then fills the static sForegroundActivityList,
 * then drops selections whose package is no longer listed. Rows map shown labels back to package
 * names through the static ForegroundActivityInfo lookups, which read that shared list. onAdd
 * serialises mSelectedForegroundActivityList with writeParamIntoJsonString into the same extra and
 * finishes with RESULT_OK.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundActivityPluginConfigureActivity extends Activity {
	private static final String TAG = "ForegroundActivityPluginConfigureActivity";
	/**
	 * Written as the 'version' field of the produced JSON.
	 */
	private static final int PARAM_VERSION = 2;
	private Intent mIntent = null;
	private String mParams = null;
	private TextView mTxtAddAction = null;
	private TextView mTxtCancel = null;
	/**
	 * Package names currently ticked, in selection order; the written JSON keeps this order in
	 * both of its arrays.
	 */
	private ArrayList<String> mSelectedForegroundActivityList = new ArrayList<String>();
	private ForegroundActivityAdapter mAdapter = null;
	private static List<PackageInfo> sTaskInfo;
	/**
	 * Static, so it is shared by all instances and by the static lookups;
	 * setForegroundActivityTypeList clears and refills it on every run.
	 */
	private static ArrayList<ForegroundActivityInfo> sForegroundActivityList = new ArrayList<ForegroundActivityInfo>();
	private PackageManager mPackageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foregroundactivity_plugin);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mIntent = getIntent();
		mParams = mIntent
				.getStringExtra("iplugin-param-extra");
		// Only collects saved package names; they cannot be checked against installed apps until
		// the list is built below.
		if (mParams != null) {
			setParam(mParams);
		}

		mTxtAddAction = (TextView) findViewById(R.id.add_action);
		mTxtCancel = (TextView) findViewById(R.id.cancel);

		if (mTxtAddAction == null || mTxtCancel == null) {
			return;
		}

		mTxtAddAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection is refused with a toast, so this button never reaches onAdd
				// with no packages ticked.
				if (mSelectedForegroundActivityList.size() == 0) {
					Toast.makeText(
							ForegroundActivityPluginConfigureActivity.this,
							"Select configuration please !", Toast.LENGTH_LONG)
							.show();
				} else {
					mTxtAddAction.setTextColor(getResources().getColor(
							R.color.title_white));
					onAdd();
				}

			}
		});

		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		// Must run before the loop below, because getDisplayNameByValue searches the list this
		// call fills.
		setForegroundActivityTypeList();
		// Iterates backwards so remove(j) does not shift entries not yet visited; e.g. saved [a,
		// gone, b] loses only gone.
		for (int j = mSelectedForegroundActivityList.size() - 1; j >= 0; j--) {
			if (ForegroundActivityInfo.getDisplayNameByValue(mSelectedForegroundActivityList.get(j)) == null) {
				mSelectedForegroundActivityList.remove(j);
			}
		}

		mAdapter = new ForegroundActivityAdapter(this,
				R.layout.foregroundactivity_list_layout,
				R.id.foregroundactivity_name, sForegroundActivityList);

		ListView mlist = (ListView) findViewById(R.id.foregroundactivity_list);
		if (mlist != null) {
			mlist.setAdapter(mAdapter);
		}

	}

	public void onCancel() {
		finish();
	}

	public void onAdd() {

		// Replaces the incoming parameter in the same intent, so the caller receives the new JSON
		// under the key it sent.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra(
				"iplugin-param-extra",
				writeParamIntoJsonString());
		setResult(RESULT_OK, mIntent);
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	class ForegroundActivityAdapter extends ArrayAdapter<ForegroundActivityInfo> {

		public ForegroundActivityAdapter(Context context, int textViewResourceId,
				List<ForegroundActivityInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		public ForegroundActivityAdapter(Context context, int resource,
				int textViewResourceId, List<ForegroundActivityInfo> list) {
			super(context, resource, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so its listener and checkbox state are set
			// afresh each time.
			LayoutInflater inflater = getLayoutInflater();

			View row = inflater.inflate(R.layout.foregroundactivity_list_layout,
					parent, false);

			// Tapping anywhere on the row toggles its checkbox and syncs the selection by mapping
			// the shown label back to its package name; the contains checks keep each package in
			// the list at most once.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = null;
					if ((cb = (CheckBox) v.findViewById(R.id.foregroundactivity_checkbox)) != null) {
						cb.setChecked(!cb.isChecked());
						TextView tmpTextView = null;
						if ((tmpTextView = (TextView) v
								.findViewById(R.id.foregroundactivity_name)) != null) {

							String mTxt = ((String) tmpTextView.getText())
									.toString();
							if (cb.isChecked()
									&& !mSelectedForegroundActivityList.contains(ForegroundActivityInfo
											.getValueByDisplayName(mTxt))) {
								mSelectedForegroundActivityList
										.add(ForegroundActivityInfo
												.getValueByDisplayName(mTxt));
							}

							if (!cb.isChecked()
									&& mSelectedForegroundActivityList.contains(ForegroundActivityInfo
											.getValueByDisplayName(mTxt))) {
								mSelectedForegroundActivityList
										.remove(ForegroundActivityInfo
												.getValueByDisplayName(mTxt));
							}
						}
					}
				}
			});

			TextView txtForegroundActivityName = (TextView) row
					.findViewById(R.id.foregroundactivity_name);
			// Any view missing from the row layout makes getView return null instead of a row.
			if (txtForegroundActivityName == null) {
				return null;
			}
			txtForegroundActivityName
					.setText(sForegroundActivityList.get(position).mDisplayName);

			ImageView ic = (ImageView) row
					.findViewById(R.id.foregroundactivity_icon);
			if (ic == null) {
				return null;
			}

			ic.setImageDrawable(sForegroundActivityList.get(position).mIconImageId);

			CheckBox cb = null;
			if ((cb = (CheckBox) row
					.findViewById(R.id.foregroundactivity_checkbox)) == null) {
				return null;
			}
			// With nothing selected, the checkbox keeps its initial state from the layout rather
			// than being set to false.
			if (!mSelectedForegroundActivityList.isEmpty()) {
				if (mSelectedForegroundActivityList.contains(ForegroundActivityInfo
						.getValueByDisplayName(sForegroundActivityList
								.get(position).mDisplayName))) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}

			return row;
		}
	}

	/**
	 * Produces
	 * {"version":2,"value":[{"foregroundactivity":pkg},...],"display":[{"displayname":label},...]}
	 * with both arrays in the same order, so one selected app yields one object in each. If the
	 * adapter has no rows, it returns "{}".
	 */
	private String writeParamIntoJsonString() {
		// new empty jobject

		JSONObject jsonObject = new JSONObject();

		if (!mAdapter.isEmpty()) {
			try {

				JSONArray jsonArray;

				jsonObject.put(ForegroundActivityPlugin.PARAM_KEY_VERSION,
						PARAM_VERSION);

				jsonArray = new JSONArray();

				for (int j = 0; j < mSelectedForegroundActivityList.size(); j++) {
					JSONObject jsonRelatedAction = new JSONObject()
							.put(ForegroundActivityPlugin.PARAM_KEY_NAME,
									mSelectedForegroundActivityList.get(j));

					jsonArray.put(jsonRelatedAction);

				}
				jsonObject.put(ForegroundActivityPlugin.PARAM_KEY_VALUE,
						jsonArray);

				jsonArray = new JSONArray();

				for (int j = 0; j < mSelectedForegroundActivityList.size(); j++) {
					JSONObject jsonRelatedAction = new JSONObject()
							.put(ForegroundActivityPlugin.PARAM_KEY_DISPLAY_VALUE,
									ForegroundActivityInfo
											.getDisplayNameByValue(mSelectedForegroundActivityList
													.get(j)));

					jsonArray.put(jsonRelatedAction);

				}
				jsonObject.put(ForegroundActivityPlugin.PARAM_KEY_DISPLAY,
						jsonArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, jsonObject.toString());
		return jsonObject.toString();
	}

	/**
	 * Fills entries in this order: at most one home app first, then every installed package with a
	 * launch intent, in getInstalledPackages order.
	 */
	private void setForegroundActivityTypeList() {
		sForegroundActivityList.clear();

		mPackageManager = getPackageManager();
		sTaskInfo = mPackageManager.getInstalledPackages(0);

		Drawable icon;
		String ItemName;

		// home app
		Intent mIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> mResolveInfo = mPackageManager
				.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo ri : mResolveInfo) {
			// Skips this app's own package and stops at the first other home activity, so at most
			// one home entry is added.
			if (!getPackageName().equals(ri.activityInfo.packageName)) {
				Log.i(TAG, ri.activityInfo.packageName);
				icon = ri.activityInfo.applicationInfo.loadIcon(mPackageManager);
				ItemName = ri.activityInfo.applicationInfo.loadLabel(
						mPackageManager).toString();
				sForegroundActivityList.add(new ForegroundActivityInfo(
						ri.activityInfo.packageName, ItemName, icon));

				break;
			}
		}

		for (int i = 0; i < sTaskInfo.size(); i++) {
			PackageInfo pInfo = sTaskInfo.get(i);

			Intent intent = mPackageManager
					.getLaunchIntentForPackage(pInfo.packageName);
			// Packages without a launch intent are not offered.
			if (intent == null)// have no launchintent
			{
				continue;
			}

			icon = pInfo.applicationInfo.loadIcon(mPackageManager);
			ItemName = pInfo.applicationInfo.loadLabel(mPackageManager)
					.toString();

			sForegroundActivityList.add(new ForegroundActivityInfo(
					pInfo.packageName, ItemName, icon));

		}

	}

	public static class ForegroundActivityInfo {
		private String mValue;

		private String mDisplayName;
		private Drawable mIconImageId = null;

		public ForegroundActivityInfo(String value, String displayName,
				Drawable iconImageId) {
			mValue = value;
			mDisplayName = displayName;
			mIconImageId = iconImageId;
		}

		/**
		 * Returns the package of the first entry whose label equals txt, or null, so when two apps
		 * share a label the first listed one wins. Both lookups read the static list and return
		 * null until setForegroundActivityTypeList has filled it.
		 */
		public static String getValueByDisplayName(String txt) {
			for (int i = 0; i < sForegroundActivityList.size(); i++) {
				if (txt.equals(sForegroundActivityList.get(i).mDisplayName)) {
					return sForegroundActivityList.get(i).mValue;
				}
			}
			return null;
		}

		public static String getDisplayNameByValue(String txt) {
			for (int i = 0; i < sForegroundActivityList.size(); i++) {
				if (txt.equals(sForegroundActivityList.get(i).mValue)) {
					return sForegroundActivityList.get(i).mDisplayName;
				}
			}
			return null;
		}

	}

	/**
	 * Reads only the package names in the 'value' array and appends them to the selection without
	 * clearing it; labels come later from the app list. It returns false on every path, and
	 * onCreate ignores the result.
	 */
	private boolean setParam(String param) {
		if (param == null || param.isEmpty()) {
			return false;
		}
		mParams = new String(param);
		try {
			JSONObject jsonObject = new JSONObject(param);
			JSONArray jsonRelatedPlugins = null;
			jsonRelatedPlugins = jsonObject.getJSONArray(ForegroundActivityPlugin.PARAM_KEY_VALUE);
			for (int i = 0; i < jsonRelatedPlugins.length(); ++i) {
				mSelectedForegroundActivityList
						.add(jsonRelatedPlugins
								.getJSONObject(i)
								.getString(
										ForegroundActivityPlugin.PARAM_KEY_NAME));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation goes through onBackPressed, so it behaves like the back key. The helper
		// item opens PluginHelperActivity with the plugin's name, type, description and note
		// strings. Both cases still fall through to the superclass call.
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.menu_helper:

			Intent mIntent = new Intent(this, PluginHelperActivity.class);
			mIntent.putExtra("Plugin Name", getResources().getString(
					R.string.plugin_foregroundactivity));
			mIntent.putExtra("Plugin Type", getResources().getString(
					R.string.type_Condition));
			mIntent.putExtra("Plugin Description", getResources().getString(
					R.string.description_foregroundactivity_for_helper));
			mIntent.putExtra("Plugin Note",
					getResources().getString(R.string.note_foregroundactivity));
			startActivity(mIntent);

			break;
		}

		return super.onOptionsItemSelected(item);

	}
}

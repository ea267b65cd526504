/*
 * Lets the user pick which activities the plugin watches. onCreate reads any existing parameter
 * from the launching intent's "iplugin-param-extra" into the list of selected values. It then
 * fills six fixed rows and binds them to a list view through ActivityAdapter. Tapping a row
 * toggles its checkbox and adds or removes the matching value, which is found from the row's
 * display name. Add writes the selection back into the same extra and returns it with RESULT_OK.
 * Cancel finishes without setting a result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ActivityPluginConfigureActivity extends Activity {

    /**
     * The launching intent, reused as the result intent in onAdd.
     */
    private Intent mIntent = null;
    private String mParams = null;
    private static final int PARAM_VERSION = 1;
    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;
    private ArrayList<ActivityPluginInfo> mActivityList = new ArrayList<ActivityPluginInfo>();
    /**
     * Holds internal values such as "walking", not display names; it is shared by the row click
     * handlers, getView and writeParamIntoJsonString.
     */
    private ArrayList<String> mSelectedActivityList = new ArrayList<String>();
    private ActivityAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mIntent = getIntent();

        mParams = mIntent.getStringExtra("iplugin-param-extra");

        // Runs before the adapter is built, so getView can pre-check rows that were already
        // selected.
        if (mParams != null) {
            setParam(mParams);
        }
        mTxtAddAction = (TextView) findViewById(R.id.add_action);
        mTxtCancel   = (TextView) findViewById(R.id.cancel);

        // The listeners, rows and adapter are set up only when both buttons exist in the layout;
        // otherwise mAdapter stays null.
        if ((mTxtAddAction != null) && (mTxtCancel != null)) {
            mTxtAddAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pressing Add with nothing selected shows a toast and keeps the screen open.
                    if (mSelectedActivityList.size() == 0) {
                        Toast.makeText(ActivityPluginConfigureActivity.this,
                                "Select configuration please !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    onAdd();
                }
            });

            mTxtCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });

            setActivityTypeList();

            mAdapter = new ActivityAdapter(
                    this, R.layout.activity_list_layout, R.id.activity_name, mActivityList);

            ListView mlist = (ListView) findViewById(R.id.activity_list);
            if (mlist != null) {
                mlist.setAdapter(mAdapter);
            }

        }
    }

    /**
     * Maps between internal activity values and their display names, and holds the icon for each
     * row.
     */
    static class ActivityPluginInfo {

        public static final String ACTIVTY_NAME                    = "activity";
        public static final String ACTIVTY_TYPE_NONE              = "none";
        public static final String ACTIVTY_TYPE_WALKING           = "walking";
        public static final String ACTIVTY_TYPE_RUNNING           = "running";
        public static final String ACTIVTY_TYPE_BIKING            = "biking";
        public static final String ACTIVTY_TYPE_INCAR           = "incar";
        public static final String ACTIVTY_TYPE_RANDOM             = "random";
        public static final String ACTIVTY_TYPE_SEDENTARY             = "sedentary";
        public String mValue;
        public String mDisplayName;
        public int    mIconImageId = R.drawable.ic_activity_walking;

        public static final String ACTIVTY_TYPE_NONE_DISPLAYNAME = "None";
        public static final String ACTIVTY_TYPE_WALKING_DISPLAYNAME = "Walking";
        public static final String ACTIVTY_TYPE_RUNNING_DISPLAYNAME = "Running";
        public static final String ACTIVTY_TYPE_BIKING_DISPLAYNAME = "Biking";
        public static final String ACTIVTY_TYPE_INCAR_DISPLAYNAME = "In Car";
        public static final String ACTIVTY_TYPE_INTRAIN_DISPLAYNAME = "In Train";
        public static final String ACTIVTY_TYPE_RANDOM_DISPLAYNAME = "Random";
        public static final String ACTIVTY_TYPE_SEDENTARY_DISPLAYNAME = "Sedentary";
        public static final String ACTIVTY_TYPE_INTRAIN = "intrain";

        /**
         * Reverse lookup by exact display name, so "In Car" gives "incar"; unknown text, including
         * "", gives "".
         */
        public static String getValueByDisplayName(String display) {
            return display.equals(ACTIVTY_TYPE_NONE_DISPLAYNAME) ? ACTIVTY_TYPE_NONE
                    : display.equals(ACTIVTY_TYPE_BIKING_DISPLAYNAME) ? ACTIVTY_TYPE_BIKING
                    : display.equals(ACTIVTY_TYPE_WALKING_DISPLAYNAME) ? ACTIVTY_TYPE_WALKING
                    : display.equals(ACTIVTY_TYPE_RUNNING_DISPLAYNAME) ? ACTIVTY_TYPE_RUNNING
                    : display.equals(ACTIVTY_TYPE_INCAR_DISPLAYNAME) ? ACTIVTY_TYPE_INCAR
                    : display.equals(ACTIVTY_TYPE_INTRAIN_DISPLAYNAME) ? ACTIVTY_TYPE_INTRAIN
                    : display.equals(ACTIVTY_TYPE_RANDOM_DISPLAYNAME) ? ACTIVTY_TYPE_RANDOM
                    : display.equals(ACTIVTY_TYPE_SEDENTARY_DISPLAYNAME) ? ACTIVTY_TYPE_SEDENTARY
                    : "";
        }

        /**
         * Forward lookup, so "intrain" gives "In Train"; unknown values give "", and a null value
         * throws NullPointerException.
         */
        public static String getDisplayNameByValue(String value) {
            return value.equals(ACTIVTY_TYPE_NONE) ? ACTIVTY_TYPE_NONE_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_BIKING) ? ACTIVTY_TYPE_BIKING_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_WALKING) ? ACTIVTY_TYPE_WALKING_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_RUNNING) ? ACTIVTY_TYPE_RUNNING_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_INCAR) ? ACTIVTY_TYPE_INCAR_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_INTRAIN) ? ACTIVTY_TYPE_INTRAIN_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_RANDOM) ? ACTIVTY_TYPE_RANDOM_DISPLAYNAME
                    : value.equals(ACTIVTY_TYPE_SEDENTARY) ? ACTIVTY_TYPE_SEDENTARY_DISPLAYNAME
                    : "";
        }

        public ActivityPluginInfo(String value, String displayName, int iconImageId) {
            mValue = value;
            mDisplayName = displayName;
            mIconImageId = iconImageId;
        }
    }

    /**
     * Rows appear in insertion order: walking, biking, running, in car, in train, sedentary.
     * "none" and "random" are not offered.
     */
    private void setActivityTypeList() {

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_WALKING,
                ActivityPluginInfo.ACTIVTY_TYPE_WALKING_DISPLAYNAME,
                R.drawable.ic_activity_walking));

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_BIKING,
                ActivityPluginInfo.ACTIVTY_TYPE_BIKING_DISPLAYNAME,
                R.drawable.ic_activity_biking));

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_RUNNING,
                ActivityPluginInfo.ACTIVTY_TYPE_RUNNING_DISPLAYNAME,
                R.drawable.ic_activity_running));

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_INCAR,
                ActivityPluginInfo.ACTIVTY_TYPE_INCAR_DISPLAYNAME,
                R.drawable.ic_activity_incar));

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_INTRAIN,
                ActivityPluginInfo.ACTIVTY_TYPE_INTRAIN_DISPLAYNAME,
                R.drawable.ic_activity_intrain));

        mActivityList.add(new ActivityPluginInfo(
                ActivityPluginInfo.ACTIVTY_TYPE_SEDENTARY,
                ActivityPluginInfo.ACTIVTY_TYPE_SEDENTARY_DISPLAYNAME,
                R.drawable.ic_activity_sedentary));

    }

    /**
     * Appends each "activity" value from the "value" array without filtering duplicates. If
     * parsing fails partway, the entries added so far are kept and true is still returned.
     */
    private boolean setParam(String param) {
        if (param == null || param.isEmpty())
            return false;

        mParams = new String(param);
        try {
            JSONObject jsonObj = new JSONObject(param);
            JSONArray jsonArray = jsonObj.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++)
                mSelectedActivityList.add(jsonArray.getJSONObject(i).getString(ActivityPluginInfo.ACTIVTY_NAME));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and the helper item opens PluginHelperActivity with name, type,
        // description and note strings as extras; both cases still return the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
            // Respond to the action bar's Up/Home button
                onBackPressed();
                break;
            case R.id.menu_helper:
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name", this.getResources().getString(R.string.plugin_activity));
                intent.putExtra("Plugin Type", this.getResources().getString(R.string.type_Condition));
                intent.putExtra("Plugin Description",
                        this.getResources().getString(R.string.description_activity_for_helper));
                intent.putExtra("Plugin Note", this.getResources().getString(R.string.note_activity));
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the extra on the launching intent so the caller receives the new parameter with the
     * result.
     */
    public void onAdd() {
        // put param into the intent
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * Returns "{}" when the adapter has no rows. Otherwise, selecting walking and then incar gives
     * version 1 with a value array [{"activity":"walking"},{"activity":"incar"}], in the order of
     * mSelectedActivityList.
     */
    private String writeParamIntoJsonString() {
        JSONObject jsonObject = new JSONObject();
        if (mAdapter.isEmpty()) {
            return jsonObject.toString();
        }
        try {
            jsonObject.put("version", PARAM_VERSION);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mSelectedActivityList.size(); i++) {
                jsonArray.put(new JSONObject().put(
                        ActivityPluginInfo.ACTIVTY_NAME, mSelectedActivityList.get(i)));
            }
            jsonObject.put("value", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void onCancel() {
        finish();
    }

    /**
     * Renders each ActivityPluginInfo as a row with name, icon and checkbox, and keeps the
     * checkboxes in step with mSelectedActivityList.
     */
    class ActivityAdapter extends ArrayAdapter<ActivityPluginInfo> {

        public ActivityAdapter(Context context,
                               int textViewResourceId,
                               List<ActivityPluginInfo> objects) {
            super(context, textViewResourceId, objects);
        }

        public ActivityAdapter(Context context,
                               int resource,
                               int textViewResourceId,
                               List<ActivityPluginInfo> list) {
            super(context, resource, textViewResourceId, list);
        }

        /**
         * A fresh row is inflated on every call and convertView is ignored, so each call attaches
         * a new listener and reapplies the checkbox state from the selection list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.activity_list_layout, parent, false);

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox is toggled first, then the row's text is mapped back to its
                    // value; the contains checks prevent duplicate adds and removals of missing
                    // values.
                    CheckBox cb = (CheckBox) v.findViewById(R.id.activity_checkbox);
                    if (cb != null) {
                        cb.setChecked(!cb.isChecked());
                        // add the selected activity to the list
                        TextView tmpTextView = (TextView) v.findViewById(R.id.activity_name);
                        String mTxt ="";
                        if (tmpTextView != null) {
                            mTxt = (String) tmpTextView.getText();
                        }
                        // add the selected mode to the list
                        if (cb.isChecked() && (!mSelectedActivityList.contains(
                                        ActivityPluginInfo.getValueByDisplayName(mTxt)))) {
                            mSelectedActivityList.add(ActivityPluginInfo.getValueByDisplayName(mTxt));
                        }
                        // remove the unselected mode from the list
                        if (!cb.isChecked() && (mSelectedActivityList.contains(
                                        ActivityPluginInfo.getValueByDisplayName(mTxt))))  {
                            // Resolves to remove(Object), so it removes the first equal string
                            // rather than an index.
                            mSelectedActivityList.remove(ActivityPluginInfo.getValueByDisplayName(mTxt));
                        }
                    }
                }
            });
            TextView txtActivityName = (TextView) row.findViewById(R.id.activity_name);
            txtActivityName.setText(mActivityList.get(position).mDisplayName);

            ImageView ic = (ImageView) row.findViewById(R.id.activity_icon);
            if (ic != null) {
                ic.setImageResource(mActivityList.get(position).mIconImageId);
            }
            CheckBox cb = (CheckBox) row.findViewById(R.id.activity_checkbox);
            // With an empty selection, the checkbox is left at its layout default instead of being
            // set explicitly.
            if (cb != null && (!mSelectedActivityList.isEmpty())) {
                // A row counts as selected by mapping its display name back to a value, so "In
                // Train" is matched as "intrain".
                if (mSelectedActivityList.contains(ActivityPluginInfo.getValueByDisplayName((
                                 mActivityList.get(position).mDisplayName)))) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }
            return row;
        }
    }
}

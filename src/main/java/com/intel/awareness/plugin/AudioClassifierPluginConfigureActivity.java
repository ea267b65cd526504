/*
 * Lets the user choose which audio types turn the plugin's condition on, and hands the choice back
 * as a JSON parameter. onCreate reads any previous parameter from the "iplugin-param-extra" extra,
 * restores its values into the selection list, and fills a fixed catalog of six types. The adapter
 * shows the catalog as checkbox rows. A tap on a row toggles its box and adds or removes the
 * matching internal value, mapped from the label through the nested info class. Add writes
 * {"version":0,"value":[{"audio":...}]}, the shape the plugin's setParam parses, back into the
 * same intent with RESULT_OK, and Cancel finishes without a result.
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

/******************************
* <p>
* <b>Class name</b>: AudioClassifierPluginConfigureActivity </p>
*
* <p><b>Class description</b>: This is the Audioclassifier Configuration Activity returned to MD to allow user to select configuration for the plugin.</p>
*
****************************/

public class AudioClassifierPluginConfigureActivity extends Activity {

    private static final String TAG = "AudioClassifierPluginConfigureActivity";

    private Intent mIntent = null;
    private String mParams = null;

    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;

    /**
     * This value is written as "version" in the output; the plugin's setParam does not read it.
     */
    private static final int PARAM_VERSION = 0;

    /**
     * Fixed catalog filled in onCreate; adapter rows index into it by position.
     */
    private ArrayList<AudioClassifierPluginInfo> mAudioClassifierList = new ArrayList<AudioClassifierPluginInfo>();
    /**
     * Holds internal values such as "Crowd", not display names. It alone decides which boxes are
     * checked and what goes into the output.
     */
    private ArrayList<String> mSelectedAudioClassifierList = new ArrayList<String>();

    private AudioclassifierAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audioclassifier_plugin);

        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);

        mIntent = this.getIntent();

        // get parameters from md
        mParams = mIntent.getStringExtra("iplugin-param-extra");

        // The selection is restored before the adapter is built, so saved choices show as checked
        // when the rows first draw.
        if (mParams != null) {
            setParam(mParams);
        }
        mTxtAddAction = (TextView) this.findViewById(R.id.add_action);
        mTxtCancel = (TextView) this.findViewById(R.id.cancel);

        // If either button view is missing, onCreate returns before the catalog and list are set
        // up, and the screen shows no rows.
        if (null == mTxtAddAction) {
            return;
        }

        mTxtAddAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty selection keeps the screen open with a toast, so a parameter with an
                // empty "value" array is never returned.
                if (mSelectedAudioClassifierList.size() == 0) {
                    Toast.makeText(AudioClassifierPluginConfigureActivity.this,
                                   "Select configuration please !",
                                   Toast.LENGTH_LONG).show();
                    return;
                }

                mTxtAddAction.setTextColor(getResources().getColor(R.color.title_white));
                onAdd();
            }
        });

        if (null == mTxtCancel) {
            return;
        }

        mTxtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onCancel();
            }
        });

        // The catalog must be filled before the adapter wraps the list, or the list view would
        // show no rows.
        setAudioClassifierTypeList();
        mAdapter = new AudioclassifierAdapter(this, R.layout.audioclassifier_list_layout,
                                              R.id.audioclassifier_name, mAudioClassifierList);

        ListView mlist = (ListView) this.findViewById(R.id.audioclassifier_list);

        if (null == mlist) {
            return;
        }

        mlist.setAdapter(mAdapter);
    }

    /*******
     * Cancel configuration
     ************/
    public void onCancel() {
        this.finish();
    }

    /*******
     * Add configuration
     *********/
    public void onAdd() {
        // Only the parameter extra is replaced; the caller gets its own intent back with every
        // other extra intact.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra",
                         writeParamIntoJsonString());
        setResult(RESULT_OK, mIntent);

        finish();

    }

    /*************
     * Write configured parameters into a String format for MD
     ********************/
    private String writeParamIntoJsonString() {

        JSONObject jsonObject = new JSONObject();

        // After onCreate the adapter holds six entries, so this branch runs; with an empty adapter
        // the result would be "{}".
        if (!mAdapter.isEmpty()) {
            try {
                jsonObject.put("version", PARAM_VERSION);

                JSONArray jsonArray = new JSONArray();

                // Example: the selections Crowd and Male produce
                // {"version":0,"value":[{"audio":"Crowd"},{"audio":"Male"}]}.
                for (int i = 0; i < mSelectedAudioClassifierList.size(); i++) {
                    JSONObject temp = new JSONObject();
                    temp.put(AudioClassifierPluginInfo.AUDIOCLASSIFIER_NAME,
                             mSelectedAudioClassifierList.get(i));

                    jsonArray.put(temp);
                }

                jsonObject.put("value", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, jsonObject.toString());
        return jsonObject.toString();
    }

    /*******
     * Set the Audioclassifier Type List
     *********/
    private void setAudioClassifierTypeList() {

        // This order sets the row order. Six of the eight names the plugin maps are offered, so
        // Silence and unknown cannot be selected.
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_CROWD,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_CROWD_DISPLAYNAME, R.drawable.ic_audioclassifier_crowd));
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MUSIC,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MUSIC_DISPLAYNAME, R.drawable.ic_audioclassifier_music));
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MECHANICAL,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MECHANICAL_DISPLAYNAME, R.drawable.ic_audioclassifier_mechanical));
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MOTION,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MOTION_DISPLAYNAME, R.drawable.ic_audioclassifier_motion));
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MALE,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_MALE_DISPLAYNAME, R.drawable.ic_audioclassifier_male));
        mAudioClassifierList.add(new AudioClassifierPluginInfo(
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_FEMALE,
                                     AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_FEMALE_DISPLAYNAME, R.drawable.ic_audioclassifier_female));

    }

    /******************************
    * <p>
    * <b>class name</b>: AudioClassifierPluginInfo </p>
    *
    * <p><b>class description</b>:this class describe audio plugin info, it contains local resource infomation and value information.</p>
    *
    ****************************/
    public static class AudioClassifierPluginInfo {

        /**
         * Key of each selected entry; it is the same string as the plugin's PARAM_KEY_NAME, so
         * both sides read the same field.
         */
        public static final String AUDIOCLASSIFIER_NAME = "audio";

        /**
         * This name matches no real type; the plugin uses it as the initial last-reported value,
         * so its first report always counts as a change.
         */
        public static final String AUDIOCLASSIFIER_TYPE_INIT = "audioclassifier";
        public static final String AUDIOCLASSIFIER_TYPE_CROWD = "Crowd";
        public static final String AUDIOCLASSIFIER_TYPE_CROWD_DISPLAYNAME = "Crowd chatter";
        public static final String AUDIOCLASSIFIER_TYPE_MUSIC = "Music";
        public static final String AUDIOCLASSIFIER_TYPE_MUSIC_DISPLAYNAME = "Music";
        public static final String AUDIOCLASSIFIER_TYPE_MECHANICAL = "Mechanical";
        public static final String AUDIOCLASSIFIER_TYPE_MECHANICAL_DISPLAYNAME = "Mechanical sound";
        public static final String AUDIOCLASSIFIER_TYPE_MOTION = "Motion";
        public static final String AUDIOCLASSIFIER_TYPE_MOTION_DISPLAYNAME = "Motion sound";
        public static final String AUDIOCLASSIFIER_TYPE_MALE = "Male";
        public static final String AUDIOCLASSIFIER_TYPE_MALE_DISPLAYNAME = "Male";
        public static final String AUDIOCLASSIFIER_TYPE_FEMALE = "Female";
        public static final String AUDIOCLASSIFIER_TYPE_FEMALE_DISPLAYNAME = "Female";

        /**
         * mValue is written to the parameter and mDisplayName labels the row; the two are tied
         * only through the lookup methods below.
         */
        public String mValue;
        public String mDisplayName;
        /**
         * The constructor always overwrites this default icon.
         */
        public int mIconImageId = R.drawable.ic_audioclassifier_crowd;

        public AudioClassifierPluginInfo(String value, String name, int id) {
            mValue = value;
            mDisplayName = name;
            mIconImageId = id;
        }

        /** 根据返回后转化过的字符串获取用户看到并选择的设置值 */
        public static String getValueByDisplayName(String displayName) {
            // Example: "Crowd chatter" gives "Crowd". An unmatched name gives "", which never
            // equals a stored selection, and a null name throws.
            String ret = "";
            if (displayName.equals(AUDIOCLASSIFIER_TYPE_CROWD_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_CROWD;
            } else if (displayName.equals(AUDIOCLASSIFIER_TYPE_MUSIC_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_MUSIC;
            } else if (displayName.equals(AUDIOCLASSIFIER_TYPE_MECHANICAL_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_MECHANICAL;
            } else if (displayName.equals(AUDIOCLASSIFIER_TYPE_MOTION_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_MOTION;
            } else if (displayName.equals(AUDIOCLASSIFIER_TYPE_MALE_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_MALE;
            } else if (displayName.equals(AUDIOCLASSIFIER_TYPE_FEMALE_DISPLAYNAME)) {
                ret = AUDIOCLASSIFIER_TYPE_FEMALE;
            }
            return ret;
        }

        /** 根据在配置界面选择的值获取用户可见的字符串*/
        public static String getDisplayNameByValue(String value) {
            // Reverse lookup; for example "Mechanical" gives "Mechanical sound", and an unknown
            // value gives "".
            String ret = "";
            if (value.equals(AUDIOCLASSIFIER_TYPE_CROWD)) {
                ret = AUDIOCLASSIFIER_TYPE_CROWD_DISPLAYNAME;
            } else if (value.equals(AUDIOCLASSIFIER_TYPE_MUSIC)) {
                ret = AUDIOCLASSIFIER_TYPE_MUSIC_DISPLAYNAME;
            } else if (value.equals(AUDIOCLASSIFIER_TYPE_MOTION)) {
                ret = AUDIOCLASSIFIER_TYPE_MOTION_DISPLAYNAME;
            } else if (value.equals(AUDIOCLASSIFIER_TYPE_MALE)) {
                ret = AUDIOCLASSIFIER_TYPE_MALE_DISPLAYNAME;
            } else if (value.equals(AUDIOCLASSIFIER_TYPE_FEMALE)) {
                ret = AUDIOCLASSIFIER_TYPE_FEMALE_DISPLAYNAME;
            } else if (value.equals(AUDIOCLASSIFIER_TYPE_MECHANICAL)) {
                ret = AUDIOCLASSIFIER_TYPE_MECHANICAL_DISPLAYNAME;
            }
            return ret;
        }

    }

    //restore the previously configured selection from the given parameter
    private boolean setParam(String param) {
        if (param != null && !param.isEmpty()) {
            // Null or empty input leaves the selection list empty, so every box starts unchecked.
            mParams = new String(param);
        } else {
            return false;
        }

        try {
            JSONObject jobj = new JSONObject(mParams);
            JSONArray jarray = jobj.getJSONArray(AudioClassifierPlugin.PARAM_KEY_VALUE);
            for (int i = 0; i < jarray.length(); i++) {
                // Entries are appended in order with no duplicate check. A bad entry ends the loop
                // but keeps those already added. onCreate ignores the returned value.
                mSelectedAudioClassifierList.add(jarray.getJSONObject(i).getString(AudioClassifierPluginInfo.AUDIOCLASSIFIER_NAME));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    class AudioclassifierAdapter extends ArrayAdapter<AudioClassifierPluginInfo> {
        public AudioclassifierAdapter(Context context, int textViewResourceId,
                                      List<AudioClassifierPluginInfo> objects) {
            super(context, textViewResourceId, objects);
        }

        public AudioclassifierAdapter(Context context, int resource, int textViewResourceId,
                                      List<AudioClassifierPluginInfo> list) {
            super(context, resource, textViewResourceId, list);
        }

        /********************
        * Build the row view from the pre-defined audio plugin info,
        *   checking the box of items that are already selected.
        * @return view
        ***********************/
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row's box
            // is rebuilt from mSelectedAudioClassifierList.
            View row = getLayoutInflater().inflate(R.layout.audioclassifier_list_layout, parent, false);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v.findViewById(R.id.audioclassifier_checkbox);
                    if (cb != null) {
                        // A tap anywhere in the row flips the box; the row label is then mapped
                        // back to its value to update the selection.
                        cb.setChecked(!cb.isChecked());

                        TextView tmpTextView = (TextView) v.findViewById(R.id.audioclassifier_name);
                        if (tmpTextView != null) {
                            String mTxt = (String) tmpTextView.getText();
                            //get everything ready for push list
                            if (cb.isChecked()) {
                                // The contains check keeps the same value from being added twice,
                                // even if the saved parameter already listed it.
                                if (!mSelectedAudioClassifierList.contains(
                                            AudioClassifierPluginInfo.getValueByDisplayName(mTxt))) {
                                    mSelectedAudioClassifierList.add(
                                        AudioClassifierPluginInfo.getValueByDisplayName(mTxt));
                                }
                            }
                            //get everything ready for remove list
                            if (!cb.isChecked()) {
                                // remove deletes one occurrence only, so a value that appeared
                                // twice in the saved parameter still stays selected after one
                                // uncheck.
                                if (mSelectedAudioClassifierList.contains(
                                            AudioClassifierPluginInfo.getValueByDisplayName(mTxt))) {
                                    mSelectedAudioClassifierList.remove(
                                        AudioClassifierPluginInfo.getValueByDisplayName(mTxt));
                                }
                            }
                        }
                    }
                }
            });

            TextView txtAudioclassifierName = (TextView) row.findViewById(R.id.audioclassifier_name);

            // position indexes the same catalog that the adapter was built with, so the label and
            // icon match the row.
            AudioClassifierPluginInfo tempAudioInfo = mAudioClassifierList.get(position);

            if (txtAudioclassifierName != null && tempAudioInfo != null) {
                txtAudioclassifierName.setText(tempAudioInfo.mDisplayName);

            }

            ImageView ic = (ImageView) row.findViewById(R.id.audioclassifier_icon);
            if (null != ic && null != tempAudioInfo) {
                ic.setImageResource(tempAudioInfo.mIconImageId);
            }

            CheckBox cb = (CheckBox) row.findViewById(R.id.audioclassifier_checkbox);
            // While nothing is selected, the box keeps its layout default.
            if (cb != null && !mSelectedAudioClassifierList.isEmpty() && tempAudioInfo != null) {

                // Round trip through the label: for example "Motion sound" maps back to "Motion",
                // which is then looked up in the selection.
                if (mSelectedAudioClassifierList.contains(
                            AudioClassifierPluginInfo.getValueByDisplayName(tempAudioInfo.mDisplayName))) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }

            return row;
        }

    }

    /********************************************************************************
    *                        option menu implementation
    *******************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        // Returning true shows the inflated help menu in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_helper:

                // The help screen gets the plugin's name, type, description and note from string
                // resources.
                Intent helpintent = new Intent(this, PluginHelperActivity.class);

                helpintent.putExtra("Plugin Name", this.getResources().getString(R.string.plugin_audioclassifier));
                helpintent.putExtra("Plugin Type", this.getResources().getString(R.string.type_Condition));
                helpintent.putExtra("Plugin Description", this.getResources().getString(R.string.description_audioclassifier_for_helper));
                helpintent.putExtra("Plugin Note", this.getResources().getString(R.string.note_audioclassifier));
                this.startActivity(helpintent);

                break;
            case android.R.id.home:
                // Back navigation finishes without setResult, so the caller sees it as a cancel,
                // the same as onCancel.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

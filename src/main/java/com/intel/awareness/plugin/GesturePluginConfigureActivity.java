/*
 * Lets the user pick which flick gestures a plugin action reacts to and a sensitivity level, then
 * hands both back to the caller as JSON. onCreate reads any earlier JSON from the
 * "iplugin-param-extra" intent extra through setParam, which fills mSelectedGestureList and
 * mSelectedLevel before the list and level label are drawn. GestureAdapter draws one row per
 * GesturePluginInfo entry and toggles type strings in mSelectedGestureList on row taps, while
 * SensitivityListener changes mSelectedLevel through a dialog. onAdd serializes that shared state
 * with writeParamIntoJsonString, puts it into the launching intent and finishes with RESULT_OK;
 * onCancel finishes without setting a result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GesturePluginConfigureActivity extends Activity {
    private static final String TAG = "GesturePluginConfigureActivity";
    private Intent mIntent = null;
    /**
     * Raw JSON received from the caller, or null when the activity was opened without earlier
     * settings.
     */
    private String mParams = null;
    private static final int PARAM_VERSION = 1;
    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;
    private TextView mCurrentLevel = null;
    private RelativeLayout mLevel = null;
    /**
     * Index into mArrayLevel, from 0 (the LevelPFive label) to 10 (the LevelNFive label); -1 read
     * from saved JSON means no level chosen and is written back as level 0 with the default label.
     */
    private int mSelectedLevel = 0;
    /**
     * Level highlighted in the open dialog but not yet confirmed with OK.
     */
    private int mCompareLevel = 0;
    /**
     * Level last confirmed with OK; a cancelled dialog resets mCompareLevel to this value.
     */
    private int mComparebefore = 0;
    private String[] mArrayLevel = null;
    private ArrayList<GesturePluginInfo> mGestureList = new ArrayList<GesturePluginInfo>();
    /**
     * Gesture type strings currently ticked; these, not display names, are what get saved under
     * GESTURE_NAME.
     */
    private ArrayList<String> mSelectedGestureList = new ArrayList<String>();
    private GestureAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_plugin);
        // Order matters because an index into this array is the stored level number: 0 is the
        // LevelPFive label, 5 is LevelZero and 10 is LevelNFive.
        mArrayLevel = new String[]{getString(R.string.LevelPFive), getString(R.string.LevelPFour),
                getString(R.string.LevelPThree), getString(R.string.LevelPTwo), getString(R.string.LevelPOne),
                getString(R.string.LevelZero), getString(R.string.LevelNOne),
                getString(R.string.LevelNTwo), getString(R.string.LevelNThree),
                getString(R.string.LevelNFour), getString(R.string.LevelNFive)};
        ActionBar actionBar = getActionBar();
        // The up arrow is handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mIntent = getIntent();
        mParams = mIntent.getStringExtra("iplugin-param-extra");
        // Get param
        if (mParams != null) {
            // Runs before the level label and the list adapter are set up, so both show the saved
            // selection; a malformed string leaves level 0 in place, keeping any gestures parsed
            // before the error.
            setParam(mParams);
        }
        // Show the current sensitivity level for Gesture Plugin
        mCurrentLevel = (TextView) findViewById(R.id.current_level);
        // -1 is not an array index, so in that case the label keeps its layout text.
        if (mCurrentLevel != null && mSelectedLevel != -1) {
            mCurrentLevel.setText(mArrayLevel[mSelectedLevel]);
        }
        mLevel = (RelativeLayout) findViewById(R.id.gesture_level);
        if (mLevel != null) {
            mLevel.setOnClickListener(new SensitivityListener());
        }
        // Add action and cancel button layout
        mTxtAddAction = (TextView) findViewById(R.id.add_action);
        mTxtCancel = (TextView) findViewById(R.id.cancel);
        if (mTxtAddAction != null) {
            // Click add action button listener
            mTxtAddAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // At least one gesture must be ticked before a result is returned.
                    if (mSelectedGestureList.size() == 0) {
                        Toast.makeText(GesturePluginConfigureActivity.this,
                                R.string.noteselect, Toast.LENGTH_LONG).show();
                    } else {
                        mTxtAddAction.setTextColor(
                                getResources().getColor(R.color.title_white));
                        onAdd();
                    }
                }
            });
        }
        if (mTxtCancel != null) {
            // Cancel button listener
            mTxtCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancel();
                }
            });
        }
        // Get the Gesture Type and Name from gesture plugin information
        for (int i = 0; i < GesturePluginInfo.getSize(); i++) {
            // One entry per position of the parallel tables, so list position i matches
            // GesturePluginInfo.getType(i), which the adapter relies on.
            mGestureList.add(GesturePluginInfo.create(i));
        }
        mAdapter = new GestureAdapter(this, R.layout.gesture_list_layout,
                R.id.gesture_name, mGestureList);
        ListView mlist = (ListView) findViewById(R.id.gesture_list);
        if (mlist != null) {
            mlist.setAdapter(mAdapter);
        }
    }

    /**
     * Parse the selected gestures and sensitivity level from the JSON param.
     */
    private boolean setParam(String param) {
        // Expects an object with a "value" array of objects keyed by GESTURE_NAME and an int
        // "current level number", the shape writeParamIntoJsonString produces. Gestures are
        // appended before the level is read, so a missing level key still leaves the gesture list
        // filled and mSelectedLevel unchanged.
        if ((param != null) && !param.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                for (int i = 0; i < jsonArray.length(); i++) {
                    mSelectedGestureList.add(jsonArray.getJSONObject(i)
                            .getString(GesturePluginInfo.GESTURE_NAME));
                }
                mSelectedLevel = jsonObject.getInt("current level number");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception :" + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // The back action is wrapped because onBackPressed can throw
                    // IllegalStateException; the exception is only printed.
                    onBackPressed();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
                return false;
            case R.id.menu_helper:
                // Opens the help screen and describes this plugin to it through three string
                // extras.
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name",
                        getResources().getString(R.string.one_gesture_plugin));
                intent.putExtra("Plugin Type",
                        getResources().getString(R.string.type_Action_gesture));
                intent.putExtra("Plugin Description",
                        getResources().getString(R.string.description_gesture_helper));
                startActivity(intent);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onAdd() {
        // The extra is replaced on the same intent that launched the activity, so the caller gets
        // its own intent back carrying the new JSON.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
        Log.d(TAG, writeParamIntoJsonString());
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private String writeParamIntoJsonString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = null;
        // An empty adapter yields "{}" with no keys; otherwise version, level and gesture list are
        // all written.
        if (!mAdapter.isEmpty()) {
            try {
                jsonObject.put("version", PARAM_VERSION);
                // Example: with mSelectedLevel 3 and only the up flick ticked, the result holds
                // version 1, "current level number" 3, the LevelPTwo label and a "value" array
                // with one object mapping GESTURE_NAME to GESTURE_TYPE_UPFLICK.
                if (mSelectedLevel == -1) {
                    jsonObject.put("current level number", 0);
                    jsonObject.put("current level name",
                            getResources().getString(R.string.Leveldefaultvalue));
                } else {
                    jsonObject.put("current level number", mSelectedLevel);
                    jsonObject.put("current level name", mArrayLevel[mSelectedLevel]);
                }
                jsonArray = new JSONArray();
                for (int i = 0; i < mSelectedGestureList.size(); i++) {
                    jsonArray.put(new JSONObject()
                            .put(GesturePluginInfo.GESTURE_NAME, mSelectedGestureList.get(i)));
                }
                jsonObject.put("value", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception :" + e.getMessage());
            }
        }
        return jsonObject.toString();
    }

    public void onCancel() {
        // No setResult call is made, so the caller receives RESULT_CANCELED and the intent extra
        // is left as it was.
        finish();
    }

    /**
     * Click Listener for setting the different sensitivity levels.
     */
    class SensitivityListener implements View.OnClickListener {
        public void onClick(View v) {
            // Start the pending choice from the level currently shown as checked
            if (mSelectedLevel != -1) {
                mCompareLevel = mSelectedLevel;
            }
            // A new dialog is built on each click, so its checked row starts at mSelectedLevel; -1
            // leaves no row checked.
            Dialog alertDialog = new AlertDialog.Builder(
                    GesturePluginConfigureActivity.this)
                    .setTitle(R.string.LevelTitle)
                    .setSingleChoiceItems(mArrayLevel, mSelectedLevel,
                            new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Remember the pending choice until OK is pressed
                            mCompareLevel = which;
                        }
                    })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Apply the pending choice and show it
                                    mComparebefore = mSelectedLevel = mCompareLevel;
                                    mCurrentLevel.setText(mArrayLevel[mSelectedLevel]);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Drops the pending choice; mSelectedLevel and the label were
                                    // never touched, so they stay as they were.
                                    mCompareLevel = mComparebefore;
                                }
                            }).create();
            alertDialog.show();
        }
    }

    /* Gesture Plugin information: the type, display name and icon lists share the same order. */
    static final class GesturePluginInfo {
        public static final String GESTURE_TYPE_NONE = "none";
        public static final String GESTURE_TYPE_LEFTFLICK = "LeftFlick ";
        public static final String GESTURE_TYPE_RIGHTFLICK = "RightFlick ";
        public static final String GESTURE_TYPE_UPFLICK = "UpFlick ";
        public static final String GESTURE_TYPE_DOWNFLICK = "DownFlick ";
        public static final String GESTURE_TYPE_LEFTFLICKTWICE = "LeftFlickTwice ";
        public static final String GESTURE_TYPE_RIGHTFLICKTWICE = "RightFlickTwice ";
        /**
         * JSON key under which each saved gesture type string is stored, both when reading in
         * setParam and when writing the result.
         */
        public static final String GESTURE_NAME = "gestureflick";

        /**
         * getSize counts only this array, so the name and icon arrays must be at least as long or
         * create throws for the extra positions.
         */
        private static final String[] MGESTURETYPES = {
                GESTURE_TYPE_LEFTFLICK,
                GESTURE_TYPE_RIGHTFLICK,
                GESTURE_TYPE_UPFLICK,
                GESTURE_TYPE_DOWNFLICK,
                GESTURE_TYPE_LEFTFLICKTWICE,
                GESTURE_TYPE_RIGHTFLICKTWICE,
        };

        private static final int[] MGESTURENAMERES = {
                R.string.GESTURE_TYPE_LEFTFLICK_DISPLAYNAME,
                R.string.GESTURE_TYPE_RIGHTFLICK_DISPLAYNAME,
                R.string.GESTURE_TYPE_UPFLICK_DISPLAYNAME,
                R.string.GESTURE_TYPE_DOWNFLICK_DISPLAYNAME,
                R.string.GESTURE_TYPE_LEFTFLICKTWICE_DISPLAYNAME,
                R.string.GESTURE_TYPE_RIGHTFLICKTWICE_DISPLAYNAME

        };

        private static final int[] MGESTUREICONRES = {
                R.drawable.ic_flicker_left_flick,
                R.drawable.ic_flicker_right_flick,
                R.drawable.ic_flicker_up_flick,
                R.drawable.ic_flicker_down_flick,
                R.drawable.ic_flicker_left_flick_twice,
                R.drawable.ic_flicker_right_flick_twice
        };

        private int mDisplayName = -1;
        private int mIconImageId = R.drawable.ic_flicker_left_flick;

        /**
         * The type string is accepted but not stored; instances keep only the display-name and
         * icon resource ids, and callers obtain the type with getType(position).
         */
        private GesturePluginInfo(String value, int displayName, int iconImageId) {
            mDisplayName = displayName;
            mIconImageId = iconImageId;
        }

        /**
         * i must lie in 0..getSize()-1; any other value makes the array access throw
         * ArrayIndexOutOfBoundsException.
         */
        public static GesturePluginInfo create(int i) {
            return new GesturePluginInfo(MGESTURETYPES[i], MGESTURENAMERES[i], MGESTUREICONRES[i]);
        }

        public static int getSize() {
            return MGESTURETYPES.length;
        }

        public static String getType(int seq) {
            return MGESTURETYPES[seq];
        }

        public static int getNameRes(int seq) {
            return MGESTURENAMERES[seq];
        }

        public static int getIconRes(int seq) {
            return MGESTUREICONRES[seq];
        }
    }

    /* Show the checkbox for gesture list. */
    private class GestureAdapter extends ArrayAdapter<GesturePluginInfo> {

        public GestureAdapter(Context context, int textViewResourceId,
                List<GesturePluginInfo> objects) {
                super(context, textViewResourceId, objects);
        }

        public GestureAdapter(Context context, int resource, int textViewResourceId,
                List<GesturePluginInfo> list) {
            super(context, resource, textViewResourceId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so no listener
            // or checkbox state carries over from another position.
            View row = getLayoutInflater().inflate(R.layout.gesture_list_layout, parent, false);
            // Copied into a final local so the click listener can capture the row's position.
            final int pos = position;
            if (row != null) {
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v.findViewById(R.id.gesture_checkbox);
                        if (cb != null) {
                            // The whole row is the click target; toggling the box first means the
                            // isChecked() calls below read the new state. The contains checks keep
                            // the list free of duplicates and make removal of an absent type a
                            // no-op.
                            cb.setChecked(!cb.isChecked());
                            // Item selected also add the value to action
                            if(cb.isChecked() && !mSelectedGestureList.contains(GesturePluginInfo.getType(pos))) {
                                mSelectedGestureList.add(GesturePluginInfo.getType(pos));
                            }
                            // Item unselect also remove the value from action
                            if(!cb.isChecked() && mSelectedGestureList.contains(GesturePluginInfo.getType(pos))) {
                                mSelectedGestureList.remove(GesturePluginInfo.getType(pos));
                            }
                        }
                    }
                });
                TextView txtGestureName = (TextView) row.findViewById(R.id.gesture_name);
                if (txtGestureName != null) {
                    // mDisplayName is a string resource id, so setText resolves the localized
                    // name.
                    txtGestureName.setText(mGestureList.get(position).mDisplayName);
                }
                ImageView ic = (ImageView) row.findViewById(R.id.gesture_icon);
                if (ic != null) {
                    ic.setImageResource(mGestureList.get(position).mIconImageId);
                }
                CheckBox cb = (CheckBox) row.findViewById(R.id.gesture_checkbox);
                if (cb != null) {
                    // When nothing is selected the checkbox keeps its layout default; otherwise it
                    // is checked exactly when the row's type is in the list. Example: if only
                    // GESTURE_TYPE_LEFTFLICK is saved, row 0 is checked and rows 1 to 5 are
                    // unchecked.
                    if (!mSelectedGestureList.isEmpty()) {
                        if (mSelectedGestureList.contains(GesturePluginInfo.getType(position))) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                    }
                }
            }
            return row;
        }
    }
}

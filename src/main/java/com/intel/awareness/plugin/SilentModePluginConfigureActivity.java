/*
 * Shows a three-row list (Silent, Vibrate, Normal) from which the user picks the ringer mode for
 * the silent mode plugin. The pick is returned as JSON. The chosen mode lives in mSilentMode. The
 * list adapter reads it whenever a row is drawn, so a click only updates the field and asks the
 * list to redraw. An incoming "iplugin-param-extra" parameter sets the initial selection. Add
 * writes {"version-key":1, "silent-state":mode} into the launching intent and returns it with
 * RESULT_OK.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentModePluginConfigureActivity extends Activity {

    /**
     * These values match the indexes SilentModePlugin uses for its labels, and the order in which
     * the rows are added below.
     */
    private static final int MODE_SILENT = 0;
    private static final int MODE_VIBRATE = 1;
    private static final int MODE_NORMAL = 2;
    private static final int VERSION = 1;

    /**
     * Defaults to silent, so pressing Add without a click or an incoming parameter stores mode 0.
     */
    private int mSilentMode = MODE_SILENT;
    private Intent mIntent = null;
    private ListView mSilentModeList = null;
    private ArrayAdapter<Item> mSilentModeAdapter = null;
    private Button mBtAddAction;
    private Button mBtCancel;

    /**
     * One list row. toString returns the label, so ArrayAdapter shows it in the row's text view,
     * and the label is also mapped back to a mode by toIntMode.
     */
    private class Item {
        private final String mMode;
        private final Drawable mIcon;
        
        public Item(String mode, Drawable icon) {
            mMode = mode;
            mIcon = icon;
        }
        
        @Override
        public String toString() {
            return mMode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silentmode_plugin);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mSilentModeList = (ListView) findViewById(R.id.list_silent_mode);
        mSilentModeAdapter = new ArrayAdapter<Item>(this, R.layout.plugin_silentmode_list_item,
                R.id.plugin_silent_mode_state) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Extends the default row by setting the icon and marking the radio image selected
                // only for the row whose label maps to mSilentMode.
                View view = super.getView(position, convertView, parent);

                ImageView state_icon = (ImageView) view.findViewById(R.id.silentmode_state_icon);
                if (state_icon != null) {
                    state_icon.setImageDrawable(getItem(position).mIcon);
                }
                ImageView radio_button = (ImageView) view.findViewById(R.id.radio_button_list);
                if (radio_button != null) {
                    radio_button.setSelected(isChecked(getItem(position).mMode));
                }
                return view;
            }
        };

        // Rows are added in mode order, so row position and mode number agree.
        mSilentModeAdapter.add(new Item("Silent", getResources().getDrawable(
                R.drawable.ic_silent_mode_silent)));
        mSilentModeAdapter.add(new Item("Vibrate", getResources().getDrawable(
                R.drawable.ic_silent_mode_vibrate)));
        mSilentModeAdapter.add(new Item("Normal", getResources().getDrawable(
                R.drawable.ic_silent_mode_normal)));

        if (mSilentModeList != null) {
            mSilentModeList.setAdapter(mSilentModeAdapter);
            mSilentModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("SilentModePlugin", "Itme" + position + "clicked");
                    // The mode is taken from the row label, not its position. An unknown label
                    // would give -1 and leave no row selected.
                    Item item = (Item)parent.getItemAtPosition(position);
                    if (item != null) {
                        mSilentMode = toIntMode(item.mMode);
                    }
                    ImageView radio_button = (ImageView) view.findViewById(R.id.radio_button_list);
                    if(radio_button != null) {
                        radio_button.setSelected(true);
                    }
                    // Redrawing every row through getView clears the mark on the previously chosen
                    // row.
                    mSilentModeList.invalidateViews();
                }

            });
        }

        mBtAddAction = (Button) findViewById(R.id.action_left);
        if (mBtAddAction != null) {
            mBtAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdd();
                }
            });
        }

        mBtCancel = (Button) findViewById(R.id.action_right);
        if (mBtCancel != null) {
            mBtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mIntent = getIntent();
        String paramString = mIntent.getStringExtra("iplugin-param-extra");
        if (paramString != null && !paramString.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(paramString);
                // This runs after the adapter is set, but rows read mSilentMode when they are
                // drawn, so the stored mode still shows as selected. A missing or non-integer key
                // keeps the silent default.
                mSilentMode = jsonObj.getInt(SilentModePlugin.PARAM_KEY_STATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: with Vibrate chosen this stores {"version-key":1,"silent-state":1}. A JSON error is
     * only printed, and whatever was put so far is still returned.
     */
    private void onAdd() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Construct param and pass it to intent
            jsonObject.put(SilentModePlugin.PARAM_KEY_VERSION, VERSION);
            jsonObject.put(SilentModePlugin.PARAM_KEY_STATE, mSilentMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", jsonObject.toString());
        setResult(RESULT_OK, mIntent);
        // Closes through the back path after setResult, so the caller receives RESULT_OK with the
        // updated intent.
        onBackPressed();
    }

    /**
     * Maps a row label to its mode: "Silent" is 0, "Vibrate" is 1, "Normal" is 2, and any other
     * label is -1.
     */
    private int toIntMode(String mode) {
        return mode.equals("Silent") ? MODE_SILENT : 
               mode.equals("Vibrate") ? MODE_VIBRATE :
               mode.equals("Normal") ? MODE_NORMAL : 
                -1;
    }

    private boolean isChecked(String mode) {
        return toIntMode(mode) == mSilentMode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_helper:
                // Opens the shared helper screen with this plugin's name, its type shown as an
                // action, and its description. No note extra is sent.
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name" ,
                        getResources().getString(R.string.plugin_silent_mode));
                intent.putExtra("Plugin Type" ,
                        getResources().getString(R.string.type_Action));
                intent.putExtra("Plugin Description" ,
                        getResources().getString(R.string.description_silent_mode_for_helper));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

/*
 * Lists every installed app that has a launcher intent, lets the user pick one by radio button and
 * choose whether to lift the keyguard, and returns the choice as JSON in "iplugin-param-extra"
 * using AppLauncherPlugin's keys. onCreate restores any earlier choice from the launching intent
 * before it builds the list. The adapter and the add button share mPackageNameForStarting and
 * mAppNameToShow: the adapter sets them while drawing rows and on clicks, and the add button reads
 * them. With no earlier choice, the first row becomes the selection once it is drawn.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncherPluginConfigureActivity extends Activity {

    /**
     * One map per launchable app, holding its icon, label and package under the ViewHolder keys.
     * It is filled once in onCreate and read by the adapter.
     */
    private List<Map<String, Object>> mAppsInfoListItems;
    private ListView mListView;
    private TextView mTextButtonAdd;
    private TextView mTextButtonCancel;
    /**
     * The selected package. It is null until it is restored from the intent, or until a row is
     * drawn or clicked.
     */
    private String mPackageNameForStarting;
    private String mAppNameToShow;
    private static final String TAG = "AppLauncherPluginConfigureActivity";
    /**
     * Written under AppLauncherPlugin.PARAM_KEY_VERSION. AppLauncherPlugin.setParam does not read
     * that key.
     */
    public static final int PARAM_VERSION = 0;
    private boolean mDisableKG;
    private CheckBox mCbDiableKG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_launcher_plugin_configure);
        mListView = (ListView) findViewById(R.id.app_list);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // hide the action bar icon
        actionBar.setDisplayShowHomeEnabled(false);
        mTextButtonAdd = (TextView) findViewById(R.id.add_action);
        mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
        mCbDiableKG = (CheckBox) findViewById(R.id.cb_disable_kg);
        mAppsInfoListItems = new ArrayList<Map<String, Object>>();
        // Must run before the checkbox is set below and before the adapter draws rows, so that the
        // saved flag and the saved package show as selected.
        setParamsFromIntent();
        // Everything that follows, including building the app list, runs only if the checkbox view
        // exists.
        if (mCbDiableKG != null) {
            mCbDiableKG.setChecked(mDisableKG);
            if (mTextButtonAdd != null) {
                mTextButtonAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The keyguard flag is stored as the string "true" or "false", which
                        // matches the optString comparison in AppLauncherPlugin. When no app is
                        // selected, org.json drops keys whose value is null, so the package and
                        // name keys are left out.
                        JSONObject paramsAsJSON = new JSONObject();
                        try {
                            paramsAsJSON.put(AppLauncherPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
                            paramsAsJSON.put(AppLauncherPlugin.PARAM_KEY_PACKAGE_NAME, mPackageNameForStarting);
                            paramsAsJSON.put(AppLauncherPlugin.PARAM_KEY_APP_NAME, mAppNameToShow);
                            mDisableKG = mCbDiableKG.isChecked();
                            paramsAsJSON.put(AppLauncherPlugin.PARAM_KEY_DISABLE_KG, mDisableKG ? "true" : "false");
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to add App Launcher Plug-in :");
                            e.printStackTrace();
                            return;
                        }
                        // The launching intent is reused as the result, so its other extras return
                        // to the caller. The old parameter is removed before the new one is put.
                        Intent newIntent = getIntent();
                        newIntent.removeExtra("iplugin-param-extra");
                        newIntent.putExtra("iplugin-param-extra", paramsAsJSON.toString());
                        setResult(RESULT_OK, newIntent);
                        finish();
                    }
                });
            }

            if (mTextButtonCancel != null) {
                mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No result is set, so the caller receives RESULT_CANCELED.
                        onBackPressed();
                    }
                });
            }
            PackageManager packageManager = getPackageManager();
            // Each package is checked for a launch intent, and packages without one are skipped.
            // For example, a package that only provides a service never appears in the list.
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                // get the application's and package's names
                PackageInfo packageInfo = packages.get(i);
                // ignore packages those have no Intent for
                // ACTION_MAIN/CATEGORY_LAUNCHER
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                    continue;
                }
                Map<String, Object> tmpMap = new HashMap<String, Object>();
                // The icon Drawable and the label CharSequence are stored as they are. getView
                // casts the icon back to Drawable and calls toString on the label.
                tmpMap.put(AppsListAdapter.ViewHolder.APP_ICON, packageInfo.applicationInfo.loadIcon(packageManager));
                tmpMap.put(AppsListAdapter.ViewHolder.APP_NAME, packageInfo.applicationInfo.loadLabel(packageManager));
                tmpMap.put(AppsListAdapter.ViewHolder.APP_PACKAGE, packageInfo.packageName);
                mAppsInfoListItems.add(tmpMap);
            }

            if (mListView != null) {
                mListView.setAdapter(new AppsListAdapter(this, mAppsInfoListItems));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_helper:
            Intent intent = new Intent(this, com.intel.awareness.plugin.PluginHelperActivity.class);
            intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_app_launcher));
            intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
            intent.putExtra("Plugin Description", getResources().getString(R.string.app_launcher_helper_description));
            startActivity(intent);
           break;
        default:
          break;
       }
       return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    /**
     * Restores an earlier choice. The package name is read first with getString, so a missing
     * package throws and leaves the name and the flag unread. optBoolean also accepts the string
     * "true" written by the add button, and it defaults to false.
     */
    private void setParamsFromIntent() {
        String paramsAsJSONString = getIntent().getStringExtra("iplugin-param-extra");
        if (paramsAsJSONString != null) {
            try {
                JSONObject paramsAsJSON = new JSONObject(paramsAsJSONString);
                mPackageNameForStarting = paramsAsJSON.getString(AppLauncherPlugin.PARAM_KEY_PACKAGE_NAME);
                mAppNameToShow = paramsAsJSON.optString(AppLauncherPlugin.PARAM_KEY_APP_NAME, null);
                mDisableKG = paramsAsJSON.optBoolean(AppLauncherPlugin.PARAM_KEY_DISABLE_KG);
            } catch (JSONException e) {
                Log.e(TAG, "failed to initialiize parameter mPackageNameForStarting :");
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the rows from mListItems and keeps only one radio checked across rows. It does this by
     * recording every RadioButton it inflates in mAllRadiosAsList. Recycled rows reuse their
     * radios, so that list grows once per inflated row view, not once per app.
     */
    class AppsListAdapter extends BaseAdapter {

        private List<Map<String, Object>> mListItems;
        private LayoutInflater mInflater;
        private List<RadioButton> mAllRadiosAsList;

        public AppsListAdapter(Context context, List<Map<String, Object>> listItems) {
            mListItems = listItems;
            mInflater = LayoutInflater.from(context);
            mAllRadiosAsList = new ArrayList<RadioButton>();
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        /**
         * The ListView's item callbacks are not used: selection goes through each row's click
         * listener.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated, tagged with its holder and has its radio recorded. A
            // recycled view brings back the holder from its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // R.layout.app_launcher_list_item_layout.xml is just a layout for list item
                convertView = mInflater.inflate(R.layout.app_launcher_list_item_layout, parent, false);
                // get the UI component
                viewHolder.mAppIconView = (ImageView) convertView.findViewById(R.id.apps_icon);
                viewHolder.mAppNameView = (TextView) convertView.findViewById(R.id.apps_name);
                viewHolder.mAppRadio = (RadioButton) convertView.findViewById(R.id.apps_radio);
                convertView.setTag(viewHolder);
                // add radio button to list radioButtons for unchecking other radio button purpose
                mAllRadiosAsList.add(viewHolder.mAppRadio);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The package is refreshed on every bind, so a recycled holder's listener always
            // refers to the app now shown at this position.
            viewHolder.mAppPackage = mListItems.get(position).get(ViewHolder.APP_PACKAGE).toString();
            final ViewHolder viewHolderForListener = viewHolder;
            // initialize the UI component
            if (viewHolder.mAppIconView != null && viewHolder.mAppNameView != null && viewHolder.mAppRadio != null) {
                viewHolder.mAppIconView.setImageDrawable((Drawable) mListItems.get(position).get(ViewHolder.APP_ICON));
                viewHolder.mAppNameView.setText(mListItems.get(position).get(ViewHolder.APP_NAME).toString());
                // if this app is selected for AwarenessHub , remember the package name and check the radio this item
                if (mListItems.get(position).get(ViewHolder.APP_PACKAGE).toString()
                        .equals(mPackageNameForStarting)) {
                    viewHolder.mAppRadio.setChecked(true);
                    // The current display name is known only once the configured package has been
                    // drawn. Until then mAppNameToShow keeps the saved name.
                    mAppNameToShow = viewHolder.mAppNameView.getText().toString();
                    // if the package name is null then the first item is
                    // selected for AwarenessHub
                } else if (mPackageNameForStarting == null && position == 0) {
                    viewHolder.mAppRadio.setChecked(true);
                    mPackageNameForStarting = viewHolderForListener.mAppPackage; // remember
                                                                                 // this
                                                                                 // package
                                                                                 // name
                    mAppNameToShow = viewHolderForListener.mAppNameView.getText().toString();
                } else {
                    // A recycled row can still carry a checked radio from its previous app, so
                    // every non-selected row is unchecked explicitly.
                    viewHolder.mAppRadio.setChecked(false);
                }
            }
            // Each bind sets a new listener in place of the previous one. A click stores this
            // row's package and label for the add button, clears every recorded radio and then
            // checks this row's radio.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPackageNameForStarting = viewHolderForListener.mAppPackage; // remember
                                                                                 // this
                                                                                 // package
                                                                                 // name
                    mAppNameToShow = viewHolderForListener.mAppNameView.getText().toString();
                    setAllRadiosUnchecked(mAllRadiosAsList);
                    viewHolderForListener.mAppRadio.setChecked(true);
                }
            });
            return convertView;
        }

        /**
         * Besides the cached row views, this class holds the map keys that onCreate uses to fill
         * mAppsInfoListItems.
         */
        class ViewHolder {
            public ImageView mAppIconView;
            public TextView mAppNameView;
            public RadioButton mAppRadio;
            public String mAppPackage;

            public static final String APP_ICON = "app-icon";
            public static final String APP_NAME = "app-name";
            public static final String APP_PACKAGE = "app-package";
        }

        // uncheck all radio items
        private void setAllRadiosUnchecked(List<RadioButton> radiosAsList) {
            // This also unchecks radios of rows that are off screen. Their state is set again on
            // their next bind anyway.
            for (int i = 0; i < radiosAsList.size(); i++) {
                radiosAsList.get(i).setChecked(false);
            }
        }
    }
}

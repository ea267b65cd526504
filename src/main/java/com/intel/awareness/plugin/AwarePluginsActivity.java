/*
 * Lists the plugin configuration screens and opens the one the user taps. Each row shows a label
 * from a string resource and the icon the package manager reports for that row's activity.
 * onCreate creates the adapter, fills it through initListAdapter and binds it to the list. A tap
 * stores the row index in mCurrentIndex and starts that activity for a result. onActivityResult
 * writes the returned string into the row's mParam, and the next launch of the same row sends it
 * back as an extra. The adapter is rebuilt in each onCreate, so a stored param lasts only as long
 * as this activity instance.
 */
package com.intel.awareness.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class AwarePluginsActivity extends Activity {

    private static final String PACKAGENAME = "com.intel.awareness.plugin";
    private static final String TAG = "AwarePluginsActivity";

    /**
     * One list row: the label shown, the icon, the component to launch, and a param string carried
     * between launches of that component.
     */
    private class Item {

        public final String mName;
        public final Drawable mIcon;

        public final String mPackageName;
        public final String mClassName;

        /**
         * Not final because onActivityResult replaces it. It starts as null, so the first launch
         * of a row sends no extra.
         */
        public String mParam;

        public Item(String name, Drawable icon ,String pkg, String cls, String param) {
            mName = name;
            mIcon = icon;
            mPackageName = pkg;
            mClassName = cls;
            mParam = param;
        }

        @Override
        public String toString() {
            // ArrayAdapter fills the text view R.id.txtv_name from toString, so this return value
            // is the text the row shows.
            return mName;
        }
    }

    private ArrayAdapter<Item> mPluginsArrayAdapter = null;

    /**
     * A value of -1 means no row has been launched yet. onActivityResult stores nothing while it
     * is negative.
     */
    private int mCurrentIndex = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The row layout and the text view id let super.getView set the label. The override adds
        // only the icon.
        mPluginsArrayAdapter = new ArrayAdapter<Item>(
                this,
                R.layout.plugin_list_item,
                R.id.txtv_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The icon is set on every call, because convertView may be a recycled row that
                // still shows another item's icon.
                ImageView imageView = (ImageView)view.findViewById(R.id.ic_logo) ;
                imageView.setImageDrawable(getItem(position).mIcon);
                return view;
            };
        };

        // Must run after the adapter is created, because it adds straight into it. The list
        // receives the adapter already filled.
        initListAdapter();

        ListView list = (ListView) findViewById(R.id.list_plugins);
        list.setAdapter(mPluginsArrayAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come straight from the adapter, so position n launches the n-th entry
                // added in initListAdapter.
                if(position >= 0) {
                    startConfigureActivity(position);
                    return;
                }
            }
        });
    }

    /**
     * Adds a fixed set of entries, and the order of the add calls is the order of the rows and
     * their positions. Each entry joins the package constant with a relative class name, takes its
     * label from a string resource, looks up its icon, and starts with a null param. Adding or
     * reordering a block shifts the positions of every row after it, including any index held in
     * mCurrentIndex at the time.
     */
    private void initListAdapter() {

        final String packageName = PACKAGENAME;
        String className = null;

        // For example, this gives "com.intel.awareness.plugin.TimePeriodPluginConfigureActivity",
        // the fully qualified name that both ComponentName and Intent.setClassName need.
        className = packageName + ".TimePeriodPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_time_period),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        // Meeting Context Plugin
        className = packageName + ".MeetingContextPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_meetingcontext),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".MeetingContextWriterPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_meetingcontextwriter),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".CalendarMeetingConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_calendarmeeting_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        // This is the fifth add, so tapping position 4 opens this screen.
        className = packageName + ".BlueToothPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_bt_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".GesturePhoneControllerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_gesturephonecontroller_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PhoneNumberModifierPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_phonenumbermodifier_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));


        className = packageName + ".MusicControllerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_musiccontrol_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));


        // This is a separate row with its own label and class, next to the MusicController entry
        // above it.
        className = packageName + ".MusicControllerSmartPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.music_controller),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".WifiPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_wifi_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".GesturePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_gesture_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".TerminalPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_terminal_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".TerminalStatePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.one_state_terminal_plugin),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".TimerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_timer),
                getPluginDrawable(packageName, className),
                packageName, className, null));
        
        // The icon is looked up while the list is built, once for each entry, not each time a row
        // is drawn.
        className = packageName + ".AirplaneModePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_airplane_mode),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SmsPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_sms),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PowerStatePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_battery_state),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".TTSPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_tts),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PowerConnectPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_power_connect),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".WallpaperPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_wallpaper),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".VibratePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_vibrate),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SilentModePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_silent_mode),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".NotiReminderPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_notification_reminder),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        // The package manager resolves this class name in the same way as the others; if it is not
        // found, the error icon is used for the row.
        className = packageName + ".ActivityPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_activity),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".AudioClassifierPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_audioclassifier),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".RingerAlertPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_ringer_alert),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SpeakerControllerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_speaker_controller),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PhoneStatePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_phone_state),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".ScreenStatePluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_screen_state),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".ProximityPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_proximity),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".UnlockerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_unlocker),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PhoneControllerPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_phone_controller),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".AppLauncherPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_app_launcher),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PlaceActionPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_place_action),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".PlaceConditionPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_place_condition),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SMSSenderPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_sms_sender),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SleepingContextWriterPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_sleeping_context_writer),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        className = packageName + ".SleepingContextConditionConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_sleeping_context_condition),
                getPluginDrawable(packageName, className),
                packageName, className, null));

        // This is the 39th and last add, so taps give positions 0 through 38.
        className = packageName + ".ForegroundActivityPluginConfigureActivity";
        mPluginsArrayAdapter.add(new Item(
                getString(R.string.plugin_foregroundactivity),
                getPluginDrawable(packageName, className),
                packageName, className, null));
    }

    /**
     * Builds an explicit intent for the row at id, so the target is picked only by its package and
     * class name. The row's stored param goes under "iplugin-param-extra" when there is one. The
     * request code is 1, and onActivityResult does not check it.
     */
    private void startConfigureActivity(int id) {
        Intent it = new Intent();
        it.setClassName(mPluginsArrayAdapter.getItem(id).mPackageName, mPluginsArrayAdapter.getItem(id).mClassName);
        // A null param sends no extra, so the started screen sees the same intent as on a first
        // launch.
        if (mPluginsArrayAdapter.getItem(id).mParam != null) {
            it.putExtra("iplugin-param-extra", mPluginsArrayAdapter.getItem(id).mParam);
        }
        // The index is stored before launching so that the result can be matched to its row. Only
        // one launch is tracked, and a later launch replaces the index.
        mCurrentIndex = id;
        startActivityForResult(it, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, or with resultCode 2, leaves the param unchanged. Any other code
        // with data overwrites it, including a cancel that carries data.
        if (data != null && resultCode != 2) {
            Log.i(TAG, "onActivityResult mCurrentIndex = " + mCurrentIndex);
            if (mCurrentIndex >= 0)
                mPluginsArrayAdapter.getItem(mCurrentIndex).mParam = data.getStringExtra("iplugin-param-extra");
        }
    }

    /**
     * Returns the icon of the activity named by the two strings, as the package manager reports
     * it. A NameNotFoundException gives the ic_plugin_error drawable instead, and a null name
     * gives null.
     */
    private Drawable getPluginDrawable(String packageName, String className) {
        Drawable ic_logo = null;
        if (packageName != null && className != null) {
            try {
                PackageManager pkManager = getPackageManager();
            /*get the componentname of the configure activity*/
                ComponentName cn = new ComponentName(packageName, className);
            /*use pm to return the icon of the activity*/
                ic_logo = pkManager.getActivityIcon(cn);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The fallback makes sure a row whose class cannot be resolved still shows an
                // image, not an empty slot.
                ic_logo = getResources().getDrawable(R.drawable.ic_plugin_error);
            }
        }
        return ic_logo;
    }

}

/*
 * Checks the launcher screen that lists every plug-in's configure screen, and the configure
 * screens themselves. Each row of the launcher's list is clicked, and the activity it starts for
 * result is resolved through the package manager and compared with PluginsCollector's descriptors.
 * A param that one screen returns with RESULT_OK is checked to come back on the next launch of
 * that row. Every configure screen, and the two screens that are started by action, is built and
 * set up; where its options menu has a help item, selecting it must open PluginHelperActivity
 * showing the name passed as Plugin Name.
 */
package com.intel.awareness.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.awareness.AwareHub.Plugin.PluginDescriptor;
import com.intel.awareness.example.StartLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AwarePluginsActivityTest {

    @Test
    public void launcherListsEachConfigureScreenAndATapStartsIt() throws Exception {
        Activity launcher = StartLauncher.launch();
        assertTrue(launcher instanceof AwarePluginsActivity);
        ListView list = (ListView) launcher.findViewById(R.id.list_plugins);
        assertEquals(39, list.getAdapter().getCount());
        Set<String> started = new TreeSet<String>();
        for (int i = 0; i < 39; i++) {
            // A null convertView makes the adapter build a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            assertFalse(((TextView) row.findViewById(R.id.txtv_name)).getText().toString().isEmpty());
            assertNotNull(((ImageView) row.findViewById(R.id.ic_logo)).getDrawable());
            list.performItemClick(row, i, i);
            IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
            ActivityInfo info = launcher.getPackageManager().getActivityInfo(next.intent.getComponent(), 0);
            // The activity name is the failure message, so a failing row names its screen.
            assertTrue(info.name, info.exported && info.getIconResource() != 0);
            // The row's text must equal the activity's own label.
            assertEquals(info.name, launcher.getString(info.labelRes),
                    ((TextView) row.findViewById(R.id.txtv_name)).getText().toString());
            started.add(info.name);
        }
        Set<String> configure = new TreeSet<String>();
        for (PluginDescriptor d : new PluginsCollector().collectAllPlugins()) {
            configure.add(d.getConfigureActivity());
        }
        // Comparing sorted sets shows that each descriptor's screen is started by some row and
        // that no row starts anything else; duplicates collapse, so the 39 rows may name fewer
        // screens.
        assertEquals(configure, started);
    }

    @Test
    public void aParamReturnedWithResultOkComesBackOnTheNextLaunchOfThatRow() throws Exception {
        Activity launcher = StartLauncher.launch();
        ListView list = (ListView) launcher.findViewById(R.id.list_plugins);
        int row = 20; // Vibrate
        // Clicking by position works without a row view.
        list.performItemClick(null, row, row);
        Intent first = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // A row that has never returned a param starts with none.
        assertNull(first.getStringExtra("iplugin-param-extra"));
        VibratePluginConfigureActivity screen =
                Robolectric.buildActivity(VibratePluginConfigureActivity.class, first).setup().get();
        // Adding the action finishes the screen with RESULT_OK and a param extra.
        screen.findViewById(R.id.add_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String param = shadowOf(screen).getResultIntent().getStringExtra("iplugin-param-extra");
        assertNotNull(param);
        // Hands that result back to the launcher as if the screen had returned it.
        shadowOf(launcher).receiveResult(first, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Code 2 (a Cancel of TimePeriod, Timer, PowerState and CalendarMeeting) keeps the stored param.
        list.performItemClick(null, row, row);
        Intent second = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(second, 2, new Intent().putExtra("iplugin-param-extra", "{}"));
        list.performItemClick(null, row, row);
        // The param returned with RESULT_OK is still the one sent, after the code 2 result.
        assertEquals(param, shadowOf(launcher).getNextStartedActivityForResult().intent
                .getStringExtra("iplugin-param-extra"));
    }

    @Test
    public void everyScreenOpensAndSoDoesItsHelp() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<Intent> intents = new ArrayList<Intent>();
        for (PluginDescriptor d : new PluginsCollector().collectAllPlugins()) {
            intents.add(new Intent().setClassName(d.getPackageName(), d.getConfigureActivity()));
        }
        // The plug-ins start these two by action.
        intents.add(new Intent("com.intel.awareness.plugin.ReminderDialog")
                .putExtra(ReminderDialog.RNAME, "Meds").putExtra(ReminderDialog.RCONTENT, "Take pills")
                .putExtra(ReminderDialog.RFIRSTLAUNCH, true).putExtra(ReminderDialog.RISSHOWPOPUP, true)
                .putExtra(ReminderDialog.RRINGER, "Silent"));
        intents.add(new Intent("com.intel.aware.UnlockerActivity"));
        int helps = 0;
        for (Intent intent : intents) {
            // Screens started by action have no component, so it is found by resolving the intent.
            ComponentName c = intent.getComponent() != null ? intent.getComponent()
                    : pm.resolveActivity(intent, 0).activityInfo.getComponentName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            // setup takes the screen through create, start and resume, so a crash in any of them
            // fails here.
            Activity a = Robolectric.buildActivity(cls, intent.setComponent(c)).setup().get();
            Menu menu = new RoboMenu(a);
            a.onCreateOptionsMenu(menu);
            if (menu.findItem(R.id.menu_helper) != null) {
                a.onOptionsItemSelected(menu.findItem(R.id.menu_helper));
                Intent help = shadowOf(a).getNextStartedActivity();
                TextView name = (TextView) Robolectric.buildActivity(PluginHelperActivity.class, help).setup().get()
                        .findViewById(R.id.name);
                assertEquals(c.getClassName(), help.getStringExtra("Plugin Name"), name.getText().toString());
                helps++;
            }
        }
        // Of the configure screens and the two started by action, 37 offer the help item.
        assertEquals(37, helps);
    }
}

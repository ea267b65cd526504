/*
 * Drives four configure screens that tick rows of a list, each through the same round trip: open
 * with no param, expect a refusal while nothing is chosen, tap rows by their visible names, take
 * the param the add button yields, then reopen with that param and check that the ticks come back
 * and that adding again gives the identical string. The two app screens list packages from
 * Robolectric's package manager, so installApps must fill it before those screens open. The row
 * helpers find a row by the text of its name view and then act on that row's own child views.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.ScreenResults.add;
import static com.intel.awareness.plugin.ScreenResults.refused;
import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The screens that tick rows of a list: activity types, sound classes, and the apps the package
 * manager holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PickListScreensTest {
    /**
     * Message the screens are expected to give when add is pressed before any row is ticked.
     */
    private static final String NOTHING = "Select configuration please !";

    /** Installs a package; with a category it gets a MAIN activity in that category. */
    private static void install(String pkg, String label, String category) {
        // Only the package name and the label are set; the label goes in nonLocalizedLabel, which
        // the package manager hands back as the app's name without any resource lookup.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A null category installs the package with no activity at all, so no MAIN query finds it;
        // installApps uses this for "Service", which both app screens must leave out.
        if (category != null) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            // CATEGORY_DEFAULT is added beside the given category so that lookups limited to
            // default-category activities still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * The four packages cover each case the screens tell apart: one home app, two launcher apps
     * and one package without activities.
     */
    private static void installApps() {
        install("com.example.home", "Home", Intent.CATEGORY_HOME);
        install("com.example.clock", "Clock", Intent.CATEGORY_LAUNCHER);
        install("com.example.service", "Service", null);
        install("com.example.calc", "Calculator", Intent.CATEGORY_LAUNCHER);
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The text of each row's name view. */
    private static List<String> rows(ListView list, int nameId) {
        // Walks only the child views the list has laid out, which are the rows on screen rather
        // than every adapter item, so the lists here must fit on the screen; child i is row i
        // wherever the other helpers use this index.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Taps the row whose name view shows this text. */
    private static void tapRow(ListView list, int nameId, String name) {
        // If no row shows the name, indexOf gives -1 and getChildAt(-1) returns null, so the click
        // throws rather than tapping a wrong row.
        list.getChildAt(rows(list, nameId).indexOf(name)).performClick();
    }

    private static boolean ticked(ListView list, int nameId, int boxId, String name) {
        // Same lookup as tapRow, then reads that row's check view as a CompoundButton, which
        // covers both check boxes and radio buttons.
        return ((CompoundButton) list.getChildAt(rows(list, nameId).indexOf(name)).findViewById(boxId)).isChecked();
    }

    @Test
    public void activityReturnsTheRowsTicked() {
        ActivityPluginConfigureActivity screen = open(ActivityPluginConfigureActivity.class, null);
        refused(screen, R.id.add_action, NOTHING);
        ListView list = list(screen, R.id.activity_list);
        assertEquals(Arrays.asList("Walking", "Biking", "Running", "In Car", "In Train", "Sedentary"),
                rows(list, R.id.activity_name));
        // "Running" is tapped twice so it ends unticked; the param then holds only In Train and
        // Walking, in the order they were tapped, although Walking comes first in the list.
        tapRow(list, R.id.activity_name, "In Train");
        tapRow(list, R.id.activity_name, "Walking");
        tapRow(list, R.id.activity_name, "Running");
        tapRow(list, R.id.activity_name, "Running");
        String param = add(screen, R.id.add_action);
        assertEquals("{\"version\":1,\"value\":[{\"activity\":\"intrain\"},{\"activity\":\"walking\"}]}", param);

        // Reopening with the returned param must restore the ticks, and a second add must give
        // back the same string.
        screen = open(ActivityPluginConfigureActivity.class, param);
        list = list(screen, R.id.activity_list);
        assertTrue(ticked(list, R.id.activity_name, R.id.activity_checkbox, "In Train"));
        assertFalse(ticked(list, R.id.activity_name, R.id.activity_checkbox, "Running"));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void audioClassifierReturnsTheRowsTicked() {
        AudioClassifierPluginConfigureActivity screen = open(AudioClassifierPluginConfigureActivity.class, null);
        refused(screen, R.id.add_action, NOTHING);
        ListView list = list(screen, R.id.audioclassifier_list);
        // Row text and stored value can differ: "Crowd chatter" is saved as "Crowd", while
        // "Female" is saved unchanged.
        tapRow(list, R.id.audioclassifier_name, "Crowd chatter");
        tapRow(list, R.id.audioclassifier_name, "Female");
        String param = add(screen, R.id.add_action);
        assertEquals("{\"version\":0,\"value\":[{\"audio\":\"Crowd\"},{\"audio\":\"Female\"}]}", param);

        screen = open(AudioClassifierPluginConfigureActivity.class, param);
        list = list(screen, R.id.audioclassifier_list);
        assertTrue(ticked(list, R.id.audioclassifier_name, R.id.audioclassifier_checkbox, "Female"));
        assertFalse(ticked(list, R.id.audioclassifier_name, R.id.audioclassifier_checkbox, "Music"));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void appLauncherListsTheLaunchableAppsAndReturnsTheOneChosen() {
        installApps();
        AppLauncherPluginConfigureActivity screen = open(AppLauncherPluginConfigureActivity.class, null);
        ListView list = list(screen, R.id.app_list);
        List<String> names = rows(list, R.id.apps_name);
        // Both launcher apps and "Awareness Plugins" must be listed, while the home app and the
        // package without activities are not; names.toString() as the message prints the whole
        // list on failure.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Clock", "Calculator", "Awareness Plugins")));
        assertFalse(names.contains("Home"));
        assertFalse(names.contains("Service"));
        tapRow(list, R.id.apps_name, "Clock");
        // This box becomes "key-disable-kg" in the param, stored as the string "true" rather than
        // a JSON boolean.
        tap(screen, R.id.cb_disable_kg);
        String param = add(screen, R.id.add_action);
        assertEquals("{\"key-version\":0,\"key-package-name\":\"com.example.clock\",\"key-app-name\":\"Clock\","
                + "\"key-disable-kg\":\"true\"}", param);

        screen = open(AppLauncherPluginConfigureActivity.class, param);
        list = list(screen, R.id.app_list);
        assertTrue(checked(screen, R.id.cb_disable_kg));
        // Rows are matched by index against the names read from the first screen, so this relies
        // on the reopened list keeping the same order; only the Clock row's radio button may be
        // on.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(names.get(i).equals("Clock"),
                    ((CompoundButton) list.getChildAt(i).findViewById(R.id.apps_radio)).isChecked());
        }
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void foregroundActivityListsTheHomeAppThenTheLaunchableApps() {
        installApps();
        ForegroundActivityPluginConfigureActivity screen = open(ForegroundActivityPluginConfigureActivity.class, null);
        refused(screen, R.id.add_action, NOTHING);
        ListView list = list(screen, R.id.foregroundactivity_list);
        List<String> names = rows(list, R.id.foregroundactivity_name);
        // Unlike the launcher screen, this one keeps the home app and puts it first, ahead of the
        // launcher apps; the package without activities is still left out.
        assertEquals("Home", names.get(0));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Clock", "Calculator", "Awareness Plugins")));
        assertFalse(names.contains("Service"));
        tapRow(list, R.id.foregroundactivity_name, "Clock");
        String param = add(screen, R.id.add_action);
        // The package name is stored under "value" and the label under "display", each in its own
        // array.
        assertEquals("{\"version\":2,\"value\":[{\"foregroundactivity\":\"com.example.clock\"}],"
                + "\"display\":[{\"displayname\":\"Clock\"}]}", param);

        screen = open(ForegroundActivityPluginConfigureActivity.class, param);
        list = list(screen, R.id.foregroundactivity_list);
        assertTrue(ticked(list, R.id.foregroundactivity_name, R.id.foregroundactivity_checkbox, "Clock"));
        // Home is listed but must stay unticked, since only Clock was chosen.
        assertFalse(ticked(list, R.id.foregroundactivity_name, R.id.foregroundactivity_checkbox, "Home"));
        assertEquals(param, add(screen, R.id.add_action));
    }
}

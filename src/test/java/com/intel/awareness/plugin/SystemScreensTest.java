/*
 * Drives the plug-in screens that read system state under Robolectric. The Bluetooth screen reads
 * a shadow adapter whose bonded devices each test sets, the Wi-Fi screen reads the shadow
 * WifiManager's configured networks, and the wallpaper screen shows a fixed gallery. The help
 * screen is reached from the timer screen's menu. Each test sets that state first, opens a screen
 * through the Screens helpers, and checks the result code and the JSON text the screen returns. It
 * then reopens the screen with that text to see the stored choice shown again, and checks that the
 * cancel paths finish with no result intent.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.choose;
import static com.intel.awareness.plugin.Screens.code;
import static com.intel.awareness.plugin.Screens.dialog;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.result;
import static com.intel.awareness.plugin.Screens.string;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static com.intel.awareness.plugin.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Screens that list what the system holds (paired devices, Wi-Fi networks, wallpapers), and help. */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    /** Pairs devices with these names and sets the adapter on or off; returns them in the adapter's order. */
    private static List<String> pair(boolean on, String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A LinkedHashSet hands the shadow the devices in the order given, but the caller still
        // gets the names read back from getBondedDevices, so tests compare against the order the
        // adapter reports.
        Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
        for (int i = 0; i < names.length; i++) {
            // The address ends in the device's index, so each device is distinct and the set keeps
            // every one of them.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        // Set after the bonded devices, so a test passing false opens its screen with the adapter
        // off.
        shadowOf(adapter).setEnabled(on);
        List<String> order = new ArrayList<String>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            order.add(device.getName());
        }
        return order;
    }

    private static void pickDevice(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.bt_list);
        // performItemClick needs the row view from getChildAt, so the list must already be laid
        // out; the position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static boolean deviceChecked(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.bt_list);
        // Reads the tick from the row's own CheckBox rather than from the ListView's checked
        // state, so it sees what the user would see.
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.bluetooth_checkbox)).isChecked();
    }

    @Test
    public void blueToothListsThePairedDevicesAndReturnsTheOneTicked() {
        List<String> names = pair(true, "My Headset", "Car Kit");
        Activity a = open(BlueToothPluginConfigureActivity.class, null);
        // A ticked switch1 becomes "bluetooth-on/off":1 in the parameter, and the reopened screen
        // shows it ticked again.
        tap(a, R.id.switch1);
        // Tapping bt_connection fills the device list from the bonded devices.
        tap(a, R.id.bt_connection);
        ListView list = (ListView) a.findViewById(R.id.bt_list);
        assertEquals(2, list.getChildCount());
        assertEquals(names.get(0), ((TextView) list.getChildAt(0).findViewById(R.id.bluetooth_name)).getText());
        pickDevice(a, 0);
        pickDevice(a, 1);
        // Picking row 1 after row 0 clears row 0, so at most one device is ticked.
        assertFalse(deviceChecked(a, 0));
        assertTrue(deviceChecked(a, 1));
        tap(a, R.id.add_action);
        // bluetooth-number is the index of the ticked row (1) and bluetooth-ssid is its name. The
        // slash in the key appears as \/ in the returned text, and both key order and escaping
        // count because the check compares exact text.
        String param = "{\"bluetooth-number\":1,\"bluetooth-on\\/off\":1,\"bluetooth-ssid\":\"" + names.get(1) + "\"}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(BlueToothPluginConfigureActivity.class, param);
        // The stored device name is shown in ringer_mode_state when the screen is given the
        // parameter.
        assertEquals(names.get(1), text(again, R.id.ringer_mode_state));
        assertTrue(checked(again, R.id.switch1));
        tap(again, R.id.cancel);
        assertTrue(again.isFinishing());
        // Cancel finishes the screen without setting any result intent.
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void blueToothWarnsWithoutADeviceAndWithoutPairedDevices() {
        // With no names, the adapter is on but its bonded set is empty.
        pair(true);
        Activity a = open(BlueToothPluginConfigureActivity.class, null);
        // Add with no device ticked shows btwarning and leaves the screen open.
        tap(a, R.id.add_action);
        assertEquals(string(R.string.btwarning), toast());
        assertFalse(a.isFinishing());
        // With nothing paired, bt_connection shows warning_bt instead of a list.
        tap(a, R.id.bt_connection);
        assertEquals(string(R.string.warning_bt), toast());
    }

    @Test
    public void blueToothOffIsTurnedOnWhileTheScreenIsOpenAndOffAfter() {
        List<String> names = pair(false, "My Headset");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // setup() runs the screen through create, start and resume, and keeping the controller
        // lets the test pause and stop it later.
        ActivityController<BlueToothPluginConfigureActivity> screen =
                Robolectric.buildActivity(BlueToothPluginConfigureActivity.class).setup();
        // The adapter was off before opening, so this shows the screen switched it on.
        assertTrue(adapter.isEnabled());
        // The STATE_ON broadcast is sent by hand, and Screens.idle lets it be handled before the
        // device list is used.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Screens.idle();
        tap(screen.get(), R.id.bt_connection);
        pickDevice(screen.get(), 0);
        tap(screen.get(), R.id.add_action);
        assertTrue(result(screen.get()).contains(names.get(0)));
        screen.pause().stop();
        // Pausing and stopping switches the adapter back off, restoring the state it had before
        // the screen opened.
        assertFalse(adapter.isEnabled());
    }

    private static WifiManager wifi(boolean on, String... ssids) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Each network keeps its quotes in SSID, and addNetwork gives it the networkId the
        // parameter must carry.
        wifi.setWifiEnabled(on);
        for (String ssid : ssids) {
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = ssid;
            wifi.addNetwork(network);
        }
        return wifi;
    }

    @Test
    public void wifiListsTheConfiguredNetworksAndReturnsTheOneChosen() {
        WifiManager wifi = wifi(true, "\"Home\"", "\"Office\"");
        // The networks come back in the order added, so index 1 is Office.
        WifiConfiguration office = wifi.getConfiguredNetworks().get(1);
        Activity a = open(WifiPluginConfigureActivity.class, null);
        // Add before any network is chosen shows noteselect and leaves the screen open.
        tap(a, R.id.add_action);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        tap(a, R.id.wifi_on_bar);
        // wifi_on_bar opens a single-choice dialog listing the configured SSIDs with their quotes.
        AlertDialog networks = (AlertDialog) dialog();
        assertEquals(2, networks.getListView().getCount());
        assertEquals("\"Home\"", networks.getListView().getItemAtPosition(0));
        choose(DialogInterface.BUTTON_POSITIVE, 1);
        tap(a, R.id.add_action);
        // netID is Office's id from the manager. The SSID's own quotes appear escaped as \" inside
        // the JSON string, and "Wi-Fi check":1 is the chosen row.
        String param = "{\"Wi-Fi netID\":" + office.networkId + ",\"Wi-Fi SSID\":\"\\\"Office\\\"\","
                + "\"Wi-Fi on\\/off\":1,\"Wi-Fi check\":1}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(WifiPluginConfigureActivity.class, param);
        assertTrue(checked(again, R.id.rb_wifi_on));
        tap(again, R.id.wifi_on_bar);
        // Reopening reads Wi-Fi check back as the checked row of the network dialog.
        assertTrue(((AlertDialog) dialog()).getListView().isItemChecked(1));
        choose(DialogInterface.BUTTON_POSITIVE); // OK without a tap keeps the network shown
        tap(again, R.id.wifi_on_bar);
        choose(DialogInterface.BUTTON_NEGATIVE, 0); // and so does Cancel after a tap
        tap(again, R.id.add_action);
        assertEquals(param, result(again));
        // check -1 with netID 0 and the SSID Auto Address is what the screen returns when no
        // listed network is chosen.
        String auto = "{\"Wi-Fi netID\":0,\"Wi-Fi SSID\":\"Auto Address\",\"Wi-Fi on\\/off\":1,\"Wi-Fi check\":-1}";
        // A stored choice past the end of the list, as after a network is removed, is no network.
        Activity removed = open(WifiPluginConfigureActivity.class, param.replace("check\":1", "check\":2"));
        // With two networks the rows are 0 and 1, so a stored check of 2 matches neither and Add
        // returns the auto text.
        tap(removed, R.id.add_action);
        assertEquals(auto, result(removed));
        Activity off = open(WifiPluginConfigureActivity.class, param);
        tap(off, R.id.wifi_off_bar);
        tap(off, R.id.add_action);
        // Choosing off gives on/off 0, check -1 and SSID NULL; its keys come in a different order
        // from the on text, and the assertion depends on that order.
        assertEquals("{\"Wi-Fi on\\/off\":0,\"Wi-Fi check\":-1,\"Wi-Fi SSID\":\"NULL\",\"Wi-Fi netID\":0}",
                result(off));
    }

    @Test
    public void wifiOffIsTurnedOnWhileTheScreenIsOpenAndOffAfter() {
        WifiManager wifi = wifi(false);
        Activity a = open(WifiPluginConfigureActivity.class, null);
        // Opening the screen switches Wi-Fi on, and Cancel switches it back off with no result.
        assertTrue(wifi.isWifiEnabled());
        tap(a, R.id.cancel);
        assertFalse(wifi.isWifiEnabled());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void wallpaperReturnsTheGalleryImageAndItsMenuOpensTheSystemPicker() {
        Activity a = open(WallpaperPluginConfigureActivity.class, null);
        Gallery gallery = (Gallery) a.findViewById(R.id.wallpaper_plugin_gallery);
        // The gallery holds five wallpapers; the one at position 2 is the desert drawable.
        assertEquals(5, gallery.getCount());
        gallery.setSelection(2);
        // Screens.idle lets the selection be handled before the preview is read.
        Screens.idle();
        ImageView preview = (ImageView) a.findViewById(R.id.wallpaper_plugin_imageView);
        // getCreatedFromResId ties the preview's drawable back to the resource it was loaded from.
        assertEquals(R.drawable.wallpaper_desert, shadowOf(preview.getDrawable()).getCreatedFromResId());
        // On this screen action_left confirms and action_right cancels.
        tap(a, R.id.action_left);
        // The parameter holds the chosen drawable's resource id. That id is generated into R, so
        // the expected text is built from it rather than written out.
        String param = "{\"version-key\":1,\"wallpaper-res-id\":" + R.drawable.wallpaper_desert + "}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(WallpaperPluginConfigureActivity.class, param);
        // The stored resource id is turned back into gallery position 2.
        assertEquals(2, ((Gallery) again.findViewById(R.id.wallpaper_plugin_gallery)).getSelectedItemPosition());
        preview = (ImageView) again.findViewById(R.id.wallpaper_plugin_imageView);
        assertEquals(R.drawable.wallpaper_desert, shadowOf(preview.getDrawable()).getCreatedFromResId());
        shadowOf(again).clickMenuItem(R.id.menu_wallpaper);
        // The wallpaper menu item starts the system's ACTION_SET_WALLPAPER picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(again).getNextStartedActivity().getAction());
        tap(again, R.id.action_right);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void helpShowsTheNameTypeDescriptionAndNoteItsCallerPasses() {
        Activity a = open(TimerPluginConfigureActivity.class, null);
        shadowOf(a).clickMenuItem(R.id.menu_helper);
        // The help screen is built from the intent the timer screen started, so the name, type,
        // description and note come from that intent's contents.
        Activity help = Robolectric.buildActivity(PluginHelperActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(string(R.string.plugin_timer), text(help, R.id.name));
        TextView type = (TextView) help.findViewById(R.id.type);
        // A Condition plug-in's type is shown after a Type: prefix, in holo_green_dark.
        assertEquals("Type: " + string(R.string.type_Condition), type.getText().toString());
        assertEquals(help.getColor(android.R.color.holo_green_dark), type.getCurrentTextColor());
        assertEquals(string(R.string.description_timer_plugin_for_helper), text(help, R.id.description));
        // The note is shown after a leading asterisk.
        assertEquals("*" + string(R.string.note_timer), text(help, R.id.note));
        // Tapping the help background closes it.
        tap(help, R.id.bg_helper);
        assertTrue(help.isFinishing());

        // The home button finishes the timer screen with no result.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }
}

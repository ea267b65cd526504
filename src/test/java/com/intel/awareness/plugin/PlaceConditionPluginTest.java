/*
 * Runs a place condition and a place action against one recording Host.Handler and checks that a
 * Wi-Fi scan, matched against scene rules kept in Historical, gives a place that the condition
 * posts and the action then broadcasts. A SCENE_PERIOD_ALARM broadcast starts the first scan, and
 * storing a rule in Historical is followed by a fresh post with no further alarm. afterPost reads
 * the handler's call log and lastPlace the broadcasts Robolectric recorded.
 */
package com.intel.awareness.plugin;

import static com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest;
import com.intel.aware.csp.historical.api.Historical;
import com.intel.aware.csp.historical.api.HistoricalTest;
import com.intel.aware.csp.historical.api.Item;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceConditionPluginTest {
    /**
     * Action of the broadcast the place action sends; lastPlace reads its "key_place" extra.
     */
    private static final String PLACE_CHANGED = "com.intel.aware.awareness.PLACE_CONTEXT_CHANGED";

    /** The call the handler recorded right after posting place, or null. */
    private static String afterPost(Host.Handler handler, String place) {
        // mCalls is read while holding the handler's own monitor. The result is the entry right
        // after the post: for calls [postData(aware/aware-place, aware_place_home, 1, 1),
        // handleTrigger(1)] it returns "handleTrigger(1)", and it is null while the post is
        // unrecorded or still the last entry.
        synchronized (handler) {
            int i = handler.mCalls.indexOf("postData(aware/aware-place, " + place + ", 1, 1)");
            return i >= 0 && i + 1 < handler.mCalls.size() ? handler.mCalls.get(i + 1) : null;
        }
    }

    /** The place of the last PLACE_CONTEXT_CHANGED broadcast. */
    private static String lastPlace(Application app) {
        // Later matches overwrite earlier ones, so the newest broadcast wins; null if none was
        // sent.
        String place = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (PLACE_CHANGED.equals(i.getAction())) {
                place = i.getStringExtra("key_place");
            }
        }
        return place;
    }

    @Test
    public void scanMatchedAgainstStoredRulesGivesThePlaceThatTheActionBroadcasts() throws Exception {
        // Historical is reset first so that no rule from an earlier test matches the scan.
        HistoricalTest.resetHistorical();
        Application app = RuntimeEnvironment.getApplication();
        UsageDataLooperTest.seeWifi(app, "HomeNet");
        Host.Handler handler = new Host.Handler();
        PlaceConditionPlugin condition = new PlaceConditionPlugin();
        PlaceActionPlugin action = new PlaceActionPlugin();
        // Both plugins share context, handler and situation but carry different instance ids.
        condition.mContext = action.mContext = app;
        condition.mConditionHandler = action.mConditionHandler = handler;
        condition.mInstanceID = 1;
        action.mInstanceID = 2;
        condition.setSituationId(1);
        action.setSituationId(1);
        assertTrue(condition.active());

        // No scene rule yet: the scan gives "other".
        app.sendBroadcast(new Intent("SCENE_PERIOD_ALARM"));
        idleUntil(() -> afterPost(handler, "aware_place_outside") != null);
        assertEquals("handleTrigger(1)", afterPost(handler, "aware_place_outside"));
        action.takeAction();
        assertEquals("outside", lastPlace(app));

        // A rule for the scanned SSID, stored through Historical, gives "home".
        Item rule = new Item();
        rule.setValue("{\"id\":1,\"scene\":\"home\",\"rule\":\"ssid\",\"ssid\":\"HomeNet\",\"pois\":\"\","
                + "\"active\":true}");
        assertTrue(Historical.getInstance(app).storeData("Historical_Scene_Rule", rule));
        // No new alarm is sent here: storing the rule alone leads to the next post, now of
        // aware_place_home.
        idleUntil(() -> afterPost(handler, "aware_place_home") != null);
        assertEquals("handleTrigger(1)", afterPost(handler, "aware_place_home"));
        action.takeAction();
        assertEquals("home", lastPlace(app));
        assertTrue(condition.deActive());
    }
}

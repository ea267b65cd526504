/*
 * Runs UsageDataLooper end to end under Robolectric. A faked Wi-Fi scan and faked daily usage
 * stats feed the source, scene alarm broadcasts trigger the scans, and the results are read from
 * the callback and from the Historical_Usage data set. Other tests can reuse idleUntil and
 * seeWifi.
 */
package com.intel.aware.csp.datalooper.softsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.intel.aware.csp.historical.api.CFException;
import com.intel.aware.csp.historical.api.Historical;
import com.intel.aware.csp.historical.api.HistoricalTest;
import com.intel.aware.csp.historical.api.ItemList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsageDataLooperTest {
    private static final String MAIL = "com.example.mail";

    /** Runs the main looper until done holds, while the sources' own threads deliver. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives the sources 15 seconds, and the assert fails the test at that deadline instead of
        // looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is queued on the main looper, such as delivered broadcasts, then sleeps 10
            // ms so other threads can progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A Wi-Fi scan that sees ssid; with results, a scan reports them at once. */
    public static void seeWifi(Context context, String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(result));
    }

    private static void useMail(Context context, long first, long last) {
        // Adds one daily usage record for MAIL from first to last milliseconds. A second call adds
        // a later record for the source to see.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                        .setPackageName(MAIL).setFirstTimeStamp(first).setLastTimeStamp(last).build());
    }

    private static ItemList usage(Historical historical, String scene) {
        try {
            // Queries the stored usage rows whose scene equals the given name. A CFException
            // becomes an AssertionError, so the helper can be called inside idleUntil's lambda.
            return historical.getStoredData("{\"dataSet\":\"Historical_Usage\",\"where\":{\"scene\":{\"=\":\""
                    + scene + "\"}}}");
        } catch (CFException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void usageSnapshotsAreStoredAndAChangeIsReported() throws Exception {
        HistoricalTest.resetHistorical();
        Application app = RuntimeEnvironment.getApplication();
        Historical historical = Historical.getInstance(app);
        seeWifi(app, "Cafe");
        useMail(app, 0, 1000);
        List<String> data = Collections.synchronizedList(new ArrayList<String>());
        UsageDataLooper looper = new UsageDataLooper();
        assertTrue(looper.start(app, new DataLooper.Callback() {
            public void onData(String d) {
                data.add(d);
            }

            public void onError(String e) {
            }
        }, ""));

        // Each scan names a scene ("other": no rules); the first stores the usage snapshot.
        app.sendBroadcast(new Intent("SCENE_PERIOD_ALARM"));
        // Waits for the first snapshot, stored under scene "all", before changing the usage, so
        // that the second scan sees a difference.
        idleUntil(() -> usage(historical, "all").count() == 1);
        // Mail now also ran from 2000 to 2500 ms, which is the 500 ms expected as the time in the
        // stored entry.
        useMail(app, 2000, 2500);
        app.sendBroadcast(new Intent("SCENE_PERIOD_ALARM"));
        idleUntil(() -> !data.isEmpty());
        looper.stop();

        assertEquals("{\"update\":0}", data.get(0));
        ItemList other = usage(historical, "other");
        assertEquals(1, other.count());
        assertEquals("[{\"pm\":\"com.example.mail\",\"count\":1,\"time\":500}]",
                new JSONObject(other.at(0).getValue()).getString("usage"));
    }
}

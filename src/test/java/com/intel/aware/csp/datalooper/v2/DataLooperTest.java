/*
 * Tests the v2 DataLooper under Robolectric. Each test writes sensor events to a temp file named
 * by the aware.events system property, creates a Host for the application and starts a looper. It
 * then checks that the queued callbacks arrive as started, one data item, and stopped.
 */
package com.intel.aware.csp.datalooper.v2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataLooperTest {

    /** Names a new events file for the sensor hub stand-in, holding these events, and returns it. */
    public static File events(String... lines) throws IOException {
        File file = File.createTempFile("events", ".txt");
        // Each call points aware.events at its own new file, so the file from the most recent call
        // is the one named.
        file.deleteOnExit();
        System.setProperty("aware.events", file.getPath());
        happen(file, lines);
        return file;
    }

    /** Adds these events to the events file: the hub plays them once a stream of their sensor is open. */
    public static void happen(File file, String... lines) throws IOException {
        // Appends one event per line, a sensor name followed by its JSON, and ends with a newline
        // so that a later append starts on its own line.
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
    }

    /** A callback that queues what it is told, for the test thread to take. */
    static class Calls implements IDataLooper.Callback {
        final BlockingQueue<String> mCalls = new LinkedBlockingQueue<String>();

        String next() throws InterruptedException {
            // Waits up to 10 seconds and returns null on timeout, so a missing callback fails the
            // assertEquals instead of hanging the test.
            return mCalls.poll(10, TimeUnit.SECONDS);
        }

        public void onStarted(IDataLooper looper) { mCalls.add("started"); }
        public void onStopped(IDataLooper looper) { mCalls.add("stopped"); }
        public void onData(IDataLooper looper, String json) { mCalls.add("data " + json); }
        public void onError(IDataLooper looper, String json) { mCalls.add("error " + json); }
    }

    @Test
    public void terminalContextDeliversTheHubsEventAndStops() throws Exception {
        events("TERMC {\"orien_xy\":3,\"orien_z\":1}");
        Application app = RuntimeEnvironment.getApplication();
        // Host is built with the application before DataLooper.create, and the test keeps no
        // reference to it.
        new Host(app);
        DataLooper looper = DataLooper.create(DataLooper.TERMINAL_CONTEXT);
        Calls calls = new Calls();

        looper.start(app, calls, null);
        assertEquals("started", calls.next());
        assertEquals("data {\"value\":{\"orien_xy\":3,\"orien_z\":1},\"error\":\"none\"}", calls.next());
        looper.stop();
        assertEquals("stopped", calls.next());
    }

    @Test
    public void panZoomTiltScalesGyroSamplesAndDropsStillOnes() throws Exception {
        // The first sample, with all axes zero, is expected to be dropped. The second, with x 1
        // and z -2, comes back multiplied by 200 as deltX 200 and deltZ -400.
        events("GYRO {\"x\":0,\"y\":0,\"z\":0}", "GYRO {\"x\":1,\"y\":0,\"z\":-2}");
        Application app = RuntimeEnvironment.getApplication();
        new Host(app);
        DataLooper looper = DataLooper.create(DataLooper.PAN_ZOOM_TILT);
        Calls calls = new Calls();

        looper.start(app, calls, null);
        assertEquals("started", calls.next());
        assertEquals("data {\"value\":{\"deltX\":200,\"deltY\":0,\"deltZ\":-400},\"error\":\"none\"}", calls.next());
        looper.stop();
        assertEquals("stopped", calls.next());
    }
}

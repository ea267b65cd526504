package com.intel.context.service.source;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.intel.context.example.ContextFramework;
import com.intel.context.service.Accessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterContextSourceTest {
    @Test
    public void startedWithAPackageItRegistersThatPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextFramework.install(app);
        app.startService(new Intent(app, RegisterContextSource.class).putExtra("packageName", "com.example.source"));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        Robolectric.buildService(RegisterContextSource.class, started).create().startCommand(0, 1);
        // the intent is handled on the service's own thread: wait for it
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        final Accessor accessor = new Accessor(app);
        assertTrue(ContextFramework.offMainThread(
                () -> accessor.getPublisherInterface().UnregisterNewContextSource("com.example.source")));
    }
}

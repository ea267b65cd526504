/*
 * Checks that RegisterContextSource is a service the package manager resolves, then starts it for
 * one package through ContextFramework. Unregistering that package through the publisher interface
 * returns true, which shows it was registered.
 */
package com.intel.context.service.source;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.intel.context.example.ContextFramework;
import com.intel.context.service.Accessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterContextSourceTest {
    @Test
    public void startedWithAPackageItRegistersThatPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails early if the service is not declared for this package.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, RegisterContextSource.class), 0));
        ContextFramework.install(app);
        ContextFramework.startRegisterContextSource(app, "com.example.source");
        final Accessor accessor = new Accessor(app);
        assertTrue(ContextFramework.offMainThread(
                () -> accessor.getPublisherInterface().UnregisterNewContextSource("com.example.source")));
    }
}

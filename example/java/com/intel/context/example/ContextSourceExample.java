package com.intel.context.example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Registers a context source with the context framework (the CACService stand-in): starts
 * RegisterContextSource with the package, and prints what it and Accessor log.
 * mvn -q test -Dtest=ContextSourceExample [-DpackageName=com.example.source]
 */
@RunWith(RobolectricTestRunner.class)
public class ContextSourceExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String packageName = System.getProperty("packageName", app.getPackageName());
        ContextFramework.install(app);
        ContextFramework.startRegisterContextSource(app, packageName);
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.tag.equals("RegisterContextSource") || log.tag.equals(packageName) || log.tag.startsWith("Accessor")) {
                System.out.println(log.tag + ": " + log.msg);
            }
        }
    }
}

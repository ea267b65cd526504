/*
 * Registers the same service description for the packages com.a and com.ab and then unregisters
 * com.a. It checks that the shared preferences file named after the XML entry keeps only com.ab's
 * key.
 */
package com.intel.context.service.servicesmanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesManagerTest {
    @Test
    public void unregisteringAPackageRemovesOnlyItsServices() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra(Constants.SERVICE_INFO,
                "[{\"loc.xml\":\"<Identifiers><Identifier name='spatial.location'/></Identifiers>\"}]");
        ServicesManager manager = ServicesManager.getInstance();
        manager.registerToSharedPreference(context, intent, "com.a");
        manager.registerToSharedPreference(context, intent, "com.ab");
        manager.unRegisterToSharedPreference(context, "com.a");
        // com.a is a prefix of com.ab, so this check shows that removal matches the whole package
        // name.
        assertEquals(Collections.singleton("com.ab_spatial.location"),
                context.getSharedPreferences("loc", Context.MODE_PRIVATE).getAll().keySet());
    }
}

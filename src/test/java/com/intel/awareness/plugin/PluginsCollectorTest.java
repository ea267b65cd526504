/*
 * Loads every descriptor the collector returns and checks that each names a class extending the
 * base class for its type, a static PLUGIN_VERSION equal to the descriptor's version, and a
 * configure class that is an Activity.
 */
package com.intel.awareness.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Plugin.PluginDescriptor;
import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsCollectorTest {
    @Test
    public void everyDescriptorNamesClassesThatLoadAsTheirType() throws Exception {
        List<PluginDescriptor> all = new PluginsCollector().collectAllPlugins();
        // The exact descriptor count, so adding or removing a plugin changes this number.
        assertEquals(39, all.size());
        for (PluginDescriptor d : all) {
            Class<?> plugin = Class.forName(d.getClassName());
            // Any type other than an action or a state condition is checked as a trigger.
            Class<?> base = d.getType() == PluginDescriptor.TYPE.ACTION.VALUE ? ActionBase.class
                    : d.getType() == PluginDescriptor.TYPE.CONDITION.STATE.VALUE ? StateBase.class
                    : TriggerBase.class;
            assertTrue(d.getClassName(), base.isAssignableFrom(plugin));
            // getInt(null) reads PLUGIN_VERSION as a static field, which needs no instance.
            assertEquals(d.getClassName(), plugin.getField("PLUGIN_VERSION").getInt(null), d.getVersion());
            assertTrue(d.getConfigureActivity(), Activity.class.isAssignableFrom(Class.forName(d.getConfigureActivity())));
        }
    }
}

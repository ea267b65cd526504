package com.intel.awareness.example;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.AwareHub.Plugin.PluginDescriptor;
import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs plug-ins as the AwareHub host does, in one situation:
 * mvn -q test -Dtest=HostExample -Dplugin=VibratePlugin[,OtherPlugin] [-Dparam='{json}'[;'{json}']] [-Dwait=ms]
 * A plug-in without a param is configured through its configure screen's Add. Conditions come
 * before the actions that act on the data they post. What the actions change on the device is
 * printed after takeAction and after revokeAction.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // The plug-ins' own log lines show what they do.
        ShadowLog.stream = System.out;
        String[] names = System.getProperty("plugin", "VibratePlugin").split(",");
        String[] params = System.getProperty("param", "").split(";", -1);
        Host host = new Host(RuntimeEnvironment.getApplication());
        Device device = new Device(RuntimeEnvironment.getApplication());
        PluginDescriptor[] descriptors = new PluginDescriptor[names.length];
        PluginBase[] plugins = new PluginBase[names.length];
        for (int i = 0; i < names.length; i++) {
            descriptors[i] = Host.find(names[i].trim());
            String param = i < params.length && !params[i].isEmpty() ? params[i] : host.configure(descriptors[i]);
            if (param == null) {
                System.out.println(names[i] + ": its configure screen returned no param");
                return;
            }
            plugins[i] = host.build(descriptors[i], i + 1, 1);
            System.out.println(names[i] + ".setParam(" + param + "): " + plugins[i].setParam(param));
            System.out.println(names[i] + ".active(): " + plugins[i].active());
            Host.idle();
        }
        Device.speechReady();
        Host.waitFor(Long.getLong("wait", 500));
        for (int i = 0; i < names.length; i++) {
            if (plugins[i] instanceof ActionBase) {
                ((ActionBase) plugins[i]).takeAction();
                System.out.println(names[i] + ".takeAction()");
            } else if (plugins[i] instanceof StateBase) {
                System.out.println(names[i] + ".getState(): " + ((StateBase) plugins[i]).getState());
            }
            System.out.println(names[i] + ".getDescription(): " + plugins[i].getDescription());
            System.out.println(names[i] + ".getParam(): " + plugins[i].getParam());
        }
        Host.waitFor(Long.getLong("wait", 500));
        device.print(host);
        for (int i = 0; i < names.length; i++) {
            if (plugins[i] instanceof ActionBase) {
                ((ActionBase) plugins[i]).revokeAction();
                System.out.println(names[i] + ".revokeAction()");
            }
            Host.idle();
            System.out.println(names[i] + ".deActive(): " + plugins[i].deActive() + ", isActive(): " + plugins[i].isActive());
        }
        device.print(host);
    }
}

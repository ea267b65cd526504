/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

import java.util.List;

/**
 * What a plug-in package hands the host: the descriptors of its plug-ins.
 */
public interface IPluginCollector {
    List<PluginDescriptor> collectAllPlugins();
}

/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

/**
 * What the host calls on every plug-in, whatever its type.
 */
public interface IPlugin {
    boolean active();

    boolean deActive();

    boolean isActive();

    boolean setParam(String param);

    String getParam();

    String getDescription();
}

/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

/**
 * A plug-in that acts when its situation's conditions hold, and revokes the action afterwards.
 */
public abstract class ActionBase extends PluginBase {
    public abstract void takeAction();

    public abstract void revokeAction();
}

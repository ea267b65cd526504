/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

/**
 * A condition with a state, reported through mConditionHandler.handleState.
 */
public abstract class StateBase extends PluginBase {
    public abstract boolean getState();

    public abstract boolean castToTrigger();
}

/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

/**
 * A condition that fires events, reported through mConditionHandler.handleTrigger.
 */
public abstract class TriggerBase extends PluginBase {
}

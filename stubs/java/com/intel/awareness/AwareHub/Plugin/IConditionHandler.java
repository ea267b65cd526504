/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The host's side of a situation: conditions report to it, and actions read the data that
 * conditions posted. Posted bundles carry "key_mime_type" and "key_value".
 */
public interface IConditionHandler {
    void handleState(int instanceID, boolean state);

    void handleTrigger(int instanceID);

    void postData(Bundle data, int situationID, int instanceID);

    /** The bundles posted in the situation whose "key_mime_type" is one of mimeTypes. */
    ArrayList<Bundle> getData(int situationID, ArrayList<String> mimeTypes);
}

// Stand-in for the AwareHub host app's own service interface, which no registry serves.
package com.intel.awareness.AwareHub.Service;

/** The host's key-value store, shared by the meeting and sleeping context plug-ins. */
interface IAwareHubService {
    String getValue(String key);
    void setValue(String key, String value);
}

/*
 * Stand-in for the AwareHub host app's own service, which is not available: a key-value store
 * behind IAwareHubService, shared by the meeting and sleeping context plug-ins.
 */
package com.intel.awareness.AwareHub.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values that writers set ("key_meeting_context", "key_sleeping_context") for the
 * conditions that read them.
 */
public class AwareHubService extends Service {
    private final Map<String, String> mValues = new HashMap<String, String>();

    private final IAwareHubService.Stub mBinder = new IAwareHubService.Stub() {
        @Override
        public String getValue(String key) {
            synchronized (mValues) {
                return mValues.get(key);
            }
        }

        @Override
        public void setValue(String key, String value) {
            synchronized (mValues) {
                mValues.put(key, value);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

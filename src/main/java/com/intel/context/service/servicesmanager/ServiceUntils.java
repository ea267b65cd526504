/*
 * Packs each file under the app's "services" asset folder into a JSON array and attaches it to an
 * intent as the service_info extra. addNativeServices admits a single fixed package name and then
 * calls addServices. addServices lists the folder, reads each file as text through
 * covertStreamToString and wraps it as a one-key object that maps the file name to its content.
 * ServicesManager later parses the same extra back out, one entry per file.
 */
package com.intel.context.service.servicesmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceUntils {

    private static final String TAG = "CAC-Services-Manager";

    private ServiceUntils() {
    }

    /**
     * Reads line by line and rejoins the lines with "\n", so "\r\n" endings become "\n" and a
     * trailing newline is always added. Returns null for a null stream or on a read error, and ""
     * for an empty stream. The caller closes the stream.
     */
    public static String covertStreamToString(InputStream instream) {

        if (instream == null) {
            return null;
        }

        String ret = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            instream));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                ret += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    public static void addNativeServices(Context context, Intent myIntent,
        String packageName) {
        // A null package name, or any name other than the fixed privacy application package,
        // leaves the intent unchanged.
        if (null != packageName
            && packageName.equals(Constants.PRIVACY_APPLICATION_PACKAGE)) {
            addServices(context, myIntent);
        }
    }

    /**
     * Any exception while listing or reading ends the loop before data is assigned, so no extra is
     * attached, not even for files read before the failure.
     */
    public static void addServices(Context context, Intent myIntent) {
        Log.i(TAG, "addServices");

        String data = "";

        try {
            String[] files = context.getAssets().list(Constants.SERVICE_PATH);
            if (files == null || files.length == 0) {

                Log.i(TAG, "no services data need to put into the intent");
                return;
            }

            JSONArray jservice = new JSONArray();

            for (String fileName : files) {
                String absoulteFileName = Constants.SERVICE_PATH + "/"
                    + fileName;
                Log.d(TAG, "read information from path:" + absoulteFileName);
                InputStream is = context.getAssets().open(absoulteFileName);

                String value;
                try {
                    value = covertStreamToString(is);
                } finally {
                    // Closed in finally so that the asset stream is released even when reading
                    // throws.
                    is.close();
                }
                // Empty and unreadable files are skipped: a folder with a.xml and an empty b.xml
                // gives [{"a.xml":"..."}].
                if (null != value && value.length() != 0) {
                    JSONObject jobj = new JSONObject();
                    jobj.put(fileName, value);
                    jservice.put(jobj);
                }
            }

            data = jservice.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If every file was skipped, data is "[]", which is not empty, so the extra is still
        // attached.
        if (data.length() != 0) {
            myIntent.putExtra(Constants.SERVICE_INFO, data);
        }
    }

}

/*
 * Stores per-package context-service descriptions in SharedPreferences, taken from the JSON array
 * in the service_info intent extra. registerToSharedPreference takes each one-key entry and
 * derives a preference file from the file name. It stores every Identifier element of that entry's
 * XML under "<package>_<name attribute>". The singleton records each preference file it writes in
 * mPreferenceFileList, and unRegisterToSharedPreference walks that list to delete the package's
 * keys, so unregistering reaches only files written since this instance was created.
 * getRegistServices reads the same extra and returns just the identifier names.
 */
package com.intel.context.service.servicesmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicesManager {

    private static final String TAG = "CAC-Service Manager-01";
    private static ServicesManager sInstance = null;
    /**
     * Names of the preference files written by this instance, each held once and kept only in
     * memory.
     */
    private List<String> mPreferenceFileList;

    /**
     * Creates the single instance on first use; synchronized so that two concurrent first calls
     * cannot build two instances.
     */
    public static synchronized ServicesManager getInstance() {
        if (null == sInstance) {
            sInstance = new ServicesManager();
        }
        return sInstance;
    }

    private ServicesManager() {
        mPreferenceFileList = new ArrayList<String>();
    }

    public void unRegisterToSharedPreference(Context context,
        String packageName) {
        Log.d(TAG, "unRegister package name:" + packageName);
        Log.d(TAG, "size + " + mPreferenceFileList.size());
        for (String preferenceName : mPreferenceFileList) {
            removeFromSharedPreference(context, preferenceName, packageName);
        }
    }

    private void removeFromSharedPreference(Context context,
        String preferenceName, String packageName) {
        Log.e(TAG, "remove From Shared Perfence: " + preferenceName);
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, String> datas = (Map<String, String>) sp.getAll();
        Set<String> ks = datas.keySet();
        // Removals are only staged on the editor and are applied together by commit after the
        // loop, so the key set is not changed while it is being iterated.
        for (String s : ks) {
            // Keys are "<package>_<identifier>", so only this package's keys match.
            if (s.startsWith(packageName + "_")) {
                editor.remove(s);
            }
        }
        editor.commit();
    }

    /**
     * Returns silently when the intent has no extras or no service_info string. Malformed JSON
     * ends processing of the whole array, because the catch sits outside the loop.
     */
    public void registerToSharedPreference(Context context, Intent intent,
        String packageName) {

        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }

        String servInfo = bundle.getString(Constants.SERVICE_INFO);

        if (servInfo == null) {
            Log.e(TAG,
                "no service information found in extra from intent");
            return;
        }

        try {
            JSONArray jservice = new JSONArray(servInfo);

            for (int i = 0; i < jservice.length(); i++) {
                JSONObject jobj = jservice.getJSONObject(i);
                JSONArray jname = jobj.names();

                // Each entry must have exactly one key, the asset file name. An empty object has
                // null names and is skipped, and so is an object with several keys.
                if (jname == null || jname.length() > 1) {
                    Log.e(TAG, "name error");
                    continue;
                }

                String name = jname.getString(0);

                // Names shorter than the suffix would make substring throw. A 4-character name
                // such as "abcd" passes and yields an empty preference name.
                if (name.length() < Constants.PREFERENCE_SUFFIX_SIZE) {
                    Log.e(TAG, "name error");
                    continue;
                }

                String prefName = getPreferenceName(name);

                writeTOSharedPreference(context, prefName,
                    jobj.getString(name), packageName);
            }
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }
    }

    /**
     * For example, "wifi.xml" (8 characters) minus 4 gives "wifi".
     */
    private String getPreferenceName(String fileName) {
        return fileName.substring(0, fileName.length()
            - Constants.PREFERENCE_SUFFIX_SIZE);
    }

    /**
     * Records the file in mPreferenceFileList before parsing, so it is visited on unregister even
     * if parsing fails. Each Identifier element is serialized back to XML and stored under its
     * key, and a later element with the same name attribute overwrites an earlier one. A parse
     * error, or an Identifier without a name attribute, stops this file, but commit still saves
     * the entries put before the error.
     */
    private void writeTOSharedPreference(Context context, String preferenceName,
        String data, String packageName) {
        savePreference(preferenceName);
        SharedPreferences settings = context.getSharedPreferences(
            preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes encodes the text with the platform default charset before handing it to the
            // parser.
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
            Document doc;

            doc = db.parse(is);
            NodeList list = doc
                .getElementsByTagName(Constants.STRING_IDENTIFIER);

            for (int i = 0; i < list.getLength(); i++) {
                Node tmp = list.item(i);
                String node = covertNodeToString(tmp);
                NamedNodeMap map = tmp.getAttributes();
                String identifier = map.getNamedItem(Constants.STRING_NAME)
                    .getNodeValue();

                String fullName = getKeyName(packageName, identifier);
                editor.putString(fullName, node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * The linear contains check keeps each name once, so unregistering visits each file once.
     */
    private void savePreference(String preferenceName) {
        if (!mPreferenceFileList.contains(preferenceName)) {
            mPreferenceFileList.add(preferenceName);
        }
    }

    /**
     * For example, package "com.x.app" and identifier "gps" give "com.x.app_gps".
     */
    private String getKeyName(String packageName, String identifier) {
        return packageName + "_" + identifier;
    }

    /**
     * Serializes the node and its children with a default Transformer that declares UTF-8, so the
     * output may begin with an XML declaration. String.valueOf calls the stream's toString, which
     * decodes with the platform default charset.
     */
    private String covertNodeToString(Node node) throws Exception {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        DOMSource source = new DOMSource(node);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);
        transformer.transform(source, result);

        return String.valueOf(baos);
    }

    /**
     * Returns the name attributes of all Identifier elements across all entries, in order and with
     * duplicates, as a JSON array string such as ["a","b"]. Returns null when the extra is
     * missing. The name-length check used for registration is not applied here. An error stops
     * collection, but the names gathered so far are still returned.
     */
    public String getRegistServices(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return null;
        }

        String servInfo = bundle.getString(Constants.SERVICE_INFO);

        if (servInfo == null) {
            Log.e(TAG,
                "no service information found in extra from intent");
            return null;
        }

        JSONArray jret = new JSONArray();

        try {
            JSONArray jservice = new JSONArray(servInfo);
            for (int i = 0; i < jservice.length(); i++) {
                JSONObject jobj = jservice.getJSONObject(i);

                JSONArray jname = jobj.names();

                if (jname == null || jname.length() > 1) {
                    Log.e(TAG, "error in get services");
                    continue;
                }

                String name = jname.getString(0);
                String data = jobj.getString(name);

                DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db;
                ByteArrayInputStream is;
                Document dom;

                db = dbf.newDocumentBuilder();
                is = new ByteArrayInputStream(data.getBytes());
                dom = db.parse(is);
                NodeList list = dom
                    .getElementsByTagName(Constants.STRING_IDENTIFIER);

                for (int j = 0; j < list.getLength(); j++) {
                    NamedNodeMap map = list.item(j).getAttributes();
                    String identifier = map.getNamedItem(Constants.STRING_NAME)
                        .getNodeValue();
                    jret.put(identifier);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jret.toString();
    }

}

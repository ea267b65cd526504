package com.intel.context.service.privacy.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.intel.context.service.servicesmanager.ServiceUntils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The ApplicationRegisterListener class is a passive listener that is registered
 * in the Application's manifest.xml to provide a BroadcastReceiver that
 * will listen Privacy Component's requests to obtain
 * all the application's information needed for register a client service, or server service, at Privacy Component.
 *
 */
public class ApplicationRegisterListener extends BroadcastReceiver {

    /**
     * TAG for logging
     */
    private final String TAG = "APPLICATION_REGISTER_BROADCAST_RECEIVER";

    private final String DISPLAY_NAME_KEY = "DisplayName";
    private final String DESCRIPTION_KEY = "Description";
    private final String STORE_KEY = "Store";
    private final String PRIVACY_KEY = "Privacy";

    public static final String APP_CS_KEY = "contextsource";
    public static final String APPNAME_KEY = "appName";
    public static final String APPPACKAGE_KEY = "appPackage";
    public static final String LIBRARY_KEY = "library";
    public static final String CERTIFICATE_KEY = "certificate";
    public static final String IDENTIFIERS_KEY = "identifiers";
    public static final String SERVICES_KEY = "services";

    /**
     * The application's context
     */
    private Context mcontext = null;

    /**
     * Package manager
     */
    private PackageManager pm = null;

    /**
     * Application information
     */
    private ApplicationInfo ai;

    @Override
    public void onReceive(Context context, Intent intent) {
        mcontext = context;
        pm = mcontext.getPackageManager();
        getApplicationInfo();

        String privacyPluginPackage = null;
        String applicationPackage = null;
        String privacyActionAppRegister = null;

        if (intent.getStringExtra("privacyPackageName") != null) {
            privacyPluginPackage = intent.getStringExtra("privacyPackageName");
            privacyActionAppRegister = privacyPluginPackage + ".REGISTER";
        } else {
            Log.e(TAG, "There was an error trying to get the Privacy package name.");
            return;
        }

        if (intent.getStringExtra("packageName") != null) {
            applicationPackage = intent.getStringExtra("packageName");
        } else {
            Log.e(TAG, "There was an error trying to get the Application package name.");
            return;
        }

        Log.d(TAG, intent.getAction());
        if (intent.getAction().contentEquals(applicationPackage + ".GET_APP_INFO")) {
            Log.d(TAG, privacyActionAppRegister);
            Intent myIntent = new Intent(privacyActionAppRegister);
            Log.d(TAG, "append Services information if exists");
            ServiceUntils.addServices(context, myIntent);

            if(isContextSource() == false) {
                myIntent.putExtra("appinfo", getAppInfo());
            } else {
                myIntent.putExtra("appinfo", getSourceInfo());
            }
            context.sendBroadcast(myIntent);
        } else {
            Log.d(TAG, "ApplicationRegisterListener not registered.");
        }
    }

    /**
     * Gets the triggering application's information set in the application's "contextsources.xml" asset and
     * puts it into a Map object.
     *
     * @param required whether a missing file is logged as an error
     * @return a Map object that stores the application's information described in the
     * application's "contextsources.xml", or null on error.
     */
    public Map<String, ConfigurationSettings> getServices(boolean required) {
        Map<String, ConfigurationSettings> services = new HashMap<>();
        InputStream inputStream = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            inputStream = mcontext.getAssets().open("contextsources.xml");
            parser.setInput(inputStream,null);
            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, null, "Identifiers");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Identifier")) {
                    Map<String, ConfigurationSettings> uri = readItem(parser);
                    if (uri != null){ services.putAll(uri);}
                } else {
                    services = null;
                    break;
                }
            }
        }catch (XmlPullParserException e) {
            Log.e(TAG, "There was an error parsing "
                    + "contextsources.xml" + " file from assets");
            services = null;
        } catch (IOException e) {
            String message = "There was an error trying to open "
                    + "contextsources.xml" + " file from assets";
            if (required){
                Log.e(TAG, message);
            }else{
                Log.d(TAG, message);
            }

            services = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "Could not close contextsources.xml: " + e.toString());
                }
            }
        }

        return services;
    }

    /**
     * Reads one Identifier element and its settings; returns null on an unknown child tag.
     */
    private Map<String, ConfigurationSettings> readItem(XmlPullParser parser ) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,null, "Identifier");
        Map<String, ConfigurationSettings> services = new HashMap<>();
        String uri = parser.getAttributeValue(null,"name");
        String displayName = "";
        String description = "";
        String store = "";
        boolean display = false;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(DISPLAY_NAME_KEY)) {
                displayName = readString(parser, DISPLAY_NAME_KEY);
            }else if(name.equals(DESCRIPTION_KEY)){
                description = readString(parser, DESCRIPTION_KEY);
            }else if(name.equals(STORE_KEY)){
                store = readString(parser, STORE_KEY);
            }else if(name.equals(PRIVACY_KEY)){
                display = readPrivacy(parser);
            } else{
                return null;
            }
        }
        services.put(uri, new ConfigurationSettings(displayName, description, store,display));
        return services;
    }

    /**
     * Gets the data from the xml element described in the parameter key.
     *
     * @param parser the XmlPullParser object
     * @param key    the element xml tag.
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readString(XmlPullParser parser, String key) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, key);
        String resource = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, key);
        return resource;
    }

    private boolean readPrivacy(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, PRIVACY_KEY);
        String resource = readText(parser);
        boolean boolResource = false;
        if (resource.toLowerCase().equals("true"))
            boolResource = true;
        parser.require(XmlPullParser.END_TAG, null, PRIVACY_KEY);
        return boolResource;
    }

    /**
     * Reads the data inside the element.
     *
     * @param parser the XmlPullParser object
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Generates the ApplicationInfo object using the PackageManager.
     * See {@link ApplicationInfo}
     */
    private void getApplicationInfo() {
        try {
            ai = pm.getApplicationInfo(mcontext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
    }

    /**
     * Gets the application's UID
     *
     * @return int with UID
     */
    private int getApplicationUid() {
        return ai.uid;
    }

    /**
     * Gets the application label as the application full name on the manifest.
     *
     * @return String with the application name
     */
    private String getApplicationName() {
        final String applicationName =
                (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        return applicationName;
    }

    /**
     * Obtains the context source's information as JSON.
     *
     * @return String with the JSON of the application's information
     */
    public String getSourceInfo() {

        SourceIdentification serviceIdent = new SourceIdentification(mcontext.getApplicationContext());
        String packageName = mcontext.getPackageName();

        Log.d(TAG, "Package: " + packageName);

        String libraryName = serviceIdent.getLibraryName();
        Log.d(TAG, "Library Name: " + libraryName);

        String certificate = serviceIdent.getApplicationSignature(getApplicationUid());
        Log.d(TAG, "Certificate: " + certificate);
        JSONObject info = new JSONObject();

        try {
            info.put(APPPACKAGE_KEY, packageName);
            info.put(LIBRARY_KEY, libraryName);
            info.put(CERTIFICATE_KEY, certificate);

            List<String> identifierList = serviceIdent.getIdentifiers();
            if (identifierList != null && !identifierList.isEmpty()) {
                Log.i(TAG, "Identifiers supported: " + identifierList.toString());
                JSONArray identifiers = new JSONArray(identifierList);
                info.put(IDENTIFIERS_KEY, identifiers);
            }

            JSONArray servicesJson = getIdentifiers(false);
            if (servicesJson != null) {
                Log.d(TAG, "ContextSources to subscribe: " + servicesJson.toString());
                info.put(SERVICES_KEY, servicesJson);
            }
            info.put(APP_CS_KEY, true);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON creation: " + e.getMessage());
        }
        Log.d(TAG, "info: " + info.toString());
        return info.toString();
    }
    /**
     * Obtains the client application's information as JSON.
     *
     * @return String with the JSON of the application's information
     */
    private String getAppInfo() {

        ClientIdentification clientIdent = new ClientIdentification(mcontext.getApplicationContext());
        String packageName = mcontext.getPackageName();

        Log.d(TAG, "Package: " + packageName);

        String appName = getApplicationName();
        Log.d(TAG, "AppName: " + appName);

        String certificate = clientIdent.getApplicationSignature(getApplicationUid());
        Log.d(TAG, "Certificate: " + certificate);
        JSONObject info = new JSONObject();

        JSONArray servicesJson = getIdentifiers(true);

        //set the client application information in JsonObject
        try {
            info.put(APPNAME_KEY, appName);
            info.put(APPPACKAGE_KEY, packageName);
            info.put(CERTIFICATE_KEY, certificate);
            if (servicesJson != null) {
                info.put(SERVICES_KEY, servicesJson);
            }
            info.put(APP_CS_KEY, false);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.d(TAG, "info: " + info.toString());
        return info.toString();
    }

    private JSONArray getIdentifiers(boolean onlyClientApp) {
        JSONArray servicesJson = null;
        try {
            Map<String, ConfigurationSettings> identifiers = getServices(onlyClientApp);
            if (identifiers != null) {
                servicesJson = new JSONArray();
                for (String identifier : identifiers.keySet()) {
                    JSONObject servicesInfo = new JSONObject();
                    servicesInfo.put("resourceUri", identifier);
                    if(!identifiers.get(identifier).getDisplayName().equals("")){
                        servicesInfo.put("resourceDisplayName", identifiers.get(identifier).getDisplayName());
                    }
                    if(!identifiers.get(identifier).getDescription().equals("")){
                        servicesInfo.put("resourceDescription", identifiers.get(identifier).getDescription());

                        if(!identifiers.get(identifier).getStore().equals("")) {
                            servicesInfo.put("resourceStoreUrl", identifiers.get(identifier).getStore());
                        }
                        servicesInfo.put("privacy", identifiers.get(identifier).isDisplay());
                        servicesJson.put(servicesInfo);
                    }else{
                        Log.e(TAG, "The description of the Context Source " + identifiers.get(identifier).getDisplayName() + " can not be empty.");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            servicesJson = null;
        }
        return servicesJson;
    }

    /**
     * Verify if Application is a ContextSource
     *
     * @return boolean with true if application is a ContextSource
     */
    private boolean isContextSource()
    {
        return this.fileExists("ContextSourceManifest.xml");
    }

    /**
     * Open a file, test if the file exist
     * @param fileName the file to check
     * @return boolean with true if file exist
     */
    public boolean fileExists(String fileName) {
        boolean fileExists = false;
        InputStream inputStream;

        try {
            inputStream = mcontext.getAssets().open(fileName);
            inputStream.close();
            fileExists = true;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "file does not exist: " + e.toString());
        } catch (IOException e) {
            Log.w(TAG, "file does not exist: " + e.toString());
        }
        return fileExists;
    }

    /**
     * Inner class. For each serviceURI, several identifiers can be specified. For each identifier,
     * this class allows new configuration settings to be defined.
     */
    public class ConfigurationSettings {
        /**
         * ConfigurationSettings constructor method that initializes parameters values.
         * @param displayName
         * @param description
         * @param store
         * @param display
         */
        public ConfigurationSettings(String displayName, String description, String store, boolean display) {
            super();
            this.displayName = displayName;
            this.description = description;
            this.store = store;
            this.display = display;
        }

        private String displayName;
        private String description;
        private String store;
        private boolean display;

        /**
         * Access method to the Display Name
         * @return The DisplayName
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Access method to the description
         * @return The description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Access method to the store link
         * @return The store link
         */
        public String getStore() {
            return store;
        }

        /**
         * Access method to the display property
         */
        public boolean isDisplay() {
            return display;
        }

    }
}

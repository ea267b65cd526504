/*
 * Shared names and sizes for the services manager: the asset folder, the intent extra key, the XML
 * element and attribute names, and the suffix length cut from file names.
 */
package com.intel.context.service.servicesmanager;

public final class Constants {

    private Constants() {
    }

    public static final String PREFERENCE = "ContextSources";

    public static final String SERVICE_PATH = "services";

    public static final String SERVICE_INFO = "service_info";

    public static final Object PRIVACY_APPLICATION_PACKAGE = "com.intel.awareness.AwareHub";

    public static final String STRING_IDENTIFIER = "Identifier";
    public static final String STRING_NAME = "name";
    /**
     * ServicesManager removes this many trailing characters from an asset file name to get the
     * preference name, so "foo.xml" (7 characters) becomes "foo".
     */
    public static final int PREFERENCE_SUFFIX_SIZE = 4;

}

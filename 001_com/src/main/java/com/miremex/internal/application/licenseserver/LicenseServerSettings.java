package com.miremex.internal.application.licenseserver;

import com.miremex.preferences.MireMexPreferences;

/**
* Settings for MireMex Team License Server
*/
public class LicenseServerSettings {
    
    /**
     * The value of a day in milliseconds.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Empty string value
     */
    public static final String EMPTY_STRING = "";

    /**
     * Default port for Team License Server connection
     */
    public static final int DEFAULT_PORT = 8443;

    /**
     * Request and response parameter keys
     */
    public static final String LICENSE_TYPE_KEY = "ltype";
    public static final String HWI_KEY = "hwi";
    public static final String DAYS_KEY = "days";
    public static final String MESSAGE_KEY = "message";
    public static final String USER_KEY = "user";
    public static final String HOST_KEY = "host";
    public static final String COMPUTER_KEY = "computer";

    /**
     * HTTP request headers 
     * */
    public static final String USER_AGENT_FORMAT = "MireMex/%s";
    /**
     * These match the literals that LicenseServerClient uses for the User-Agent and Server
     * headers. Keep both in step when changing either.
     */
    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String SERVER_HEADER = "Server";

    /**
     * Expected server information.
     */
    public static final String SERVER_NAME = "TeamLicenseServer";

    /**
     * Rest paths.
     */
    public static final String GET_LICENSE_PATH = "/GetLicense";
    /**
     * Each path is passed to sendRequest and becomes the URL path after host and port.
     */
    public static final String DROP_LICENSE_PATH = "/DropLicense";
    public static final String LEASE_LICENSE_PATH = "/LeaseLicense";
    public static final String GET_TYPE_PATH = "/GetType";

    /**
     * Get license server host from settings
     */
    public static String getLicenseServerHost() {
        return MireMexPreferences.getPreferenceStore().getString("LicenseServer");
    }

    /**
     * Get license server port from settings
     */
    public static int getLicenseServerPort() {
        return MireMexPreferences.getPreferenceStore().getInt("LicenseServerPort");
    }
}

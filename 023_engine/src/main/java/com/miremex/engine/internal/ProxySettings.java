/*
 * Carries one proxy configuration (on/off flag, host, port, login, password) as an immutable
 * snapshot and moves it to and from the PreferenceStore singleton. The no-arg constructor reads
 * all five values from the store, and saveToPreferences writes them back and optionally persists
 * them. putDefaults seeds a Properties object with starting values for four of the keys.
 */
package com.miremex.engine.internal;

import java.util.Properties;

public class ProxySettings {
    /**
     * Each key is built once, when the class initializes, by turning a long array into a String
     * through StringLiteralCodec; reading, writing and defaults all use these same constants.
     */
    public static final String USE_PROXY_PROPERTY = new StringLiteralCodec(new long[]{6152989691258742791L,
            5486763128408635617L}).toString();
    public static final String PROXY_HOST_PROPERTY = new StringLiteralCodec(new long[]{6124006368762885521L,
            -645618543332995307L}).toString();
    public static final String PROXY_PORT_PROPERTY = new StringLiteralCodec(new long[]{-5036025810917711580L,
            -3864421081447727871L, 894858511398071L}).toString();
    public static final String PROXY_LOGIN_PROPERTY = new StringLiteralCodec(new long[]{-6223769493107029939L,
            4260374917766965463L, -5552965443127155150L}).toString();
    public static final String PROXY_PASSWORD = new StringLiteralCodec(new long[]{2418953690751998943L,
            7605649978413656226L, -4546442532102638495L}).toString();
    /**
     * Hosts reached without the proxy; the key the runtime preferences (018) name for it.
     */
    public static final String PROXY_BYPASS_ADDRESSES = "proxyBypassAddresses";

    private final boolean useProxy;
    private final String proxy;
    private final String port;
    private final String login;
    private final String password;

    /**
     * No default is put for PROXY_PASSWORD; the port default is stored as the text form of 8080
     * and the flag as "false".
     */
    static void putDefaults(Properties properties) {
        properties.put(USE_PROXY_PROPERTY, String.valueOf(false));
        properties.put(PROXY_HOST_PROPERTY, new StringLiteralCodec(new long[]{8397852084896443835L}).toString());
        properties.put(PROXY_PORT_PROPERTY, String.valueOf(8080));
        properties.put(PROXY_LOGIN_PROPERTY, new StringLiteralCodec(new long[]{2998293878287469633L}).toString());
    }

    public ProxySettings() {
        // Boolean.parseBoolean yields false for a missing (null) value or any text other than true
        // in any case, so an absent flag means no proxy; the port stays a String and is not
        // parsed.
        this(
            (Boolean.parseBoolean(PreferenceStore.getInstance().get(USE_PROXY_PROPERTY))),
            PreferenceStore.getInstance().get(PROXY_HOST_PROPERTY),
            PreferenceStore.getInstance().get(PROXY_PORT_PROPERTY),
            PreferenceStore.getInstance().get(PROXY_LOGIN_PROPERTY),
            PreferenceStore.getInstance().get(PROXY_PASSWORD));
    }

    public ProxySettings(boolean useProxy, String proxy, String port,
                         String login, String password) {
        super();
        this.useProxy = useProxy;
        this.proxy = proxy;
        this.port = port;
        this.login = login;
        this.password = password;
    }

    public boolean isUseProxy() {
        return useProxy;
    }
    public String getProxy() {
        return proxy;
    }
    public String getPort() {
        return port;
    }
    public String getLogin() {
        return login;
    }
    public String getPassword() {
        return password;
    }

    public void saveToPreferences(boolean flush) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.set(USE_PROXY_PROPERTY, String.valueOf(useProxy));
        preferenceStore.set(PROXY_HOST_PROPERTY, proxy);
        preferenceStore.set(PROXY_PORT_PROPERTY, port);
        preferenceStore.set(PROXY_LOGIN_PROPERTY, login);
        preferenceStore.set(PROXY_PASSWORD, password);

        // With flush false the values are only handed to set, and any save is left to a later
        // call.
        if (flush) {
            preferenceStore.save();
        }
    }
}

package com.miremex.ui;

/**
 * Sets up the editor's network connections before a request leaves it: the proxy of the network
 * preferences.
 */
public class ConnectionSetup {

    public static void initialize() {
        ProxySettings.applyProxySettings();
    }
}

/*
 * Static helpers that read proxy preferences from the MireMex preference store and either pass
 * them to SharedUtils or build a java.net HTTP Proxy. createProxy resolves the stored host and
 * port, then installs a JVM-wide default Authenticator when a login is stored.
 */
package com.miremex.ui;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;

public class ProxySettings {
    
    public static void applyProxySettings(){
        IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
        boolean useProxy = preferenceStore.getBoolean("MireMex.UseProxy");
        String host = preferenceStore.getString("MireMex.HostName");
        String port = preferenceStore.getString("MireMex.PortNumber");
        String bypass = preferenceStore.getString("MireMex.ProxyBypassAdresses");
        String login = preferenceStore.getString("MireMex.Login");
        char[] pswd = preferenceStore.getString("MireMex.Password").toCharArray();
        boolean skipProxyBasicAuth = preferenceStore.getBoolean("MireMex.SkipProxyBasicAuth");
               
        SharedUtils.setProxySettings(useProxy, host, port, bypass, login, pswd, skipProxyBasicAuth);
        // wipe the password copy from memory
        Arrays.fill(pswd, '\0');
    }

    public static boolean isProxyEnabled() {
        boolean result = false;
        // Any failure while reading the preference store is treated as the proxy being disabled.
        try {
            IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
            result = preferenceStore.getBoolean("MireMex.UseProxy");           
        } catch (Exception e) {
        }
        return result;
    }

    public static String[] getProxyHostAndPort() {
        String[] result = new String[2];
        IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
        String host = preferenceStore.getString("MireMex.HostName");
        String port = preferenceStore.getString("MireMex.PortNumber");
        result[0] = host;
        result[1] = port;
        return result;
    }
    
    /**
     * The password is returned as a plain String, unlike the char array used in
     * applyProxySettings.
     */
    public static String[] getProxyCredentials() {
        String[] result = new String[2];
        IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
        String login = preferenceStore.getString("MireMex.Login");
        String pass = preferenceStore.getString("MireMex.Password");
        result[0] = login;
        result[1] = pass;
        return result;
    }
    
    public static Proxy createProxy() throws UnknownHostException {
        String[] hostPort = getProxyHostAndPort();
        String pr = hostPort[1];
        // A blank port string leaves the port at 0, and a non-numeric one makes parseInt throw
        // NumberFormatException to the caller; "8080" gives 8080.
        int port = 0;
        if(pr.trim().length()>0) {
            port = Integer.parseInt(pr);
        }
        // The host is resolved immediately, and UnknownHostException propagates when it cannot be
        // resolved.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(hostPort[0]), port);  
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        // Every createProxy call installs the authenticator again as a side effect.
        installAuthenticator();
        return proxy;
    }
    
    private static void installAuthenticator() {
        String[] loginPass = getProxyCredentials();
        final String login = loginPass[0];
        final String password = loginPass[1];
        
        // An empty login leaves any existing default Authenticator in place. Otherwise the new one
        // replaces it for the whole JVM and answers every authentication request with the stored
        // login and password.
        if(!"".equals(login)) {
            Authenticator.setDefault(new Authenticator() {
              protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(login, password.toCharArray());
              }
            });
        }
    }

}

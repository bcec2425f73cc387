package com.miremex.internal.application.licenseserver;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.HttpUtils;
import com.miremex.internal.util.LicenseRequest;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LongArrayString;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLException;

/**
* Communication with MireMex Team License Server
*/
public class LicenseServerClient {
    /**
     * Updated only after the Server header passes the check. A rejected header leaves the value
     * from the previous call.
     */
    private static String lastServer;
    
    private static final boolean DEBUG = false;

    /**
     * Connection timeout in milliseconds.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Send request to team license server and receive response as string
     * 
     * @param serverName
     *        the server to contact
     * @param serverPort
     *        the server port
     * @param path
     *        the rest specific to the service
     * @param request
     *        the request parameters
     * @return the response
     */
    public static String sendRequest(String serverName, int serverPort, String path, LicenseRequest request) {
        // The outer catch rethrows every failure unchanged, checked ones included, though none is
        // declared.
        try {
            try {
                // Client-certificate SSL is installed only for this exchange. The finally block
                // restores the default SSL setup even when the request fails.
                SslConfigurator.installClientCertificateSsl();
                HttpURLConnection connection;
                try {
                    // The first protocol is always tried first. Only an SSLException leads to the
                    // retry with the second; other I/O errors propagate at once.
                    connection = openRequestConnection(serverName, serverPort, path, request, 
                            new LongArrayString(new long[]{2130434562890235591L, -6360778039948345416L}).toString());
                } catch (SSLException e) {
                    // fall back to the second protocol
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    connection = openRequestConnection(serverName, serverPort, path, request, 
                            new LongArrayString(new long[]{-4736240805554345511L, 586564804795591957L}).toString());
                }
                // The header is checked before the body is read. A response from an unexpected
                // server fails with unexpectedServer, and its body is never returned.
                lastServer = parseServerName(connection.getHeaderField("Server")); 
                // Codes of 400 and above are read from the error stream. The server's error body
                // is then returned as a string; getInputStream would throw for it.
                return HttpUtils.readString(
                        (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
            } finally {
                SslConfigurator.installDefaultSsl();
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Opens connection to MireMex Team License Server with given parameters and writes the request to it
     * 
     * @param serverName
     *        the server to contact
     * @param serverPort
     *        the server port
     * @param path
     *        the rest specific to the service
     * @param request
     *        the request parameters
     * @param protocol
     *        the connection protocol             
     * @return the connection
     */
    private static HttpURLConnection openRequestConnection(String serverName, int serverPort, String path, LicenseRequest request, String protocol)
                                                                                                                                 throws IOException {
        HttpURLConnection connection = openConnection(new URL(protocol, serverName, serverPort, path));
        connection.setRequestMethod(new LongArrayString(new long[]{8590915303238867160L, 1369505864536537514L}).toString());
        // Output must be enabled before getOutputStream is called.
        connection.setDoOutput(true);
        // The request text is encoded as ASCII, so non-ASCII characters are replaced. The writer
        // is closed after the flush to finish the body.
        OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream(), "ASCII");
        streamWriter.write(request.toString());
        streamWriter.flush();
        streamWriter.close();
        return connection;
    }
    
    /**
     * Opens connection to MireMex Team License Server with given parameters
     * 
     * @param url
     *        the URL to contact
     * @return the connection
     */    
    private static HttpURLConnection openConnection(URL url) throws IOException {
        // Proxies are bypassed, so the server is always contacted directly. Connecting waits at
        // most CONNECT_TIMEOUT_MS (5 s); no read timeout is set here.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.addRequestProperty("User-Agent", String.format("MireMex/%s", MireMexUIPlugin.getMireMexVersion()));
        return connection;
    }

    /**
     * Returns true if this is a local network address, either a non-routable
     * site-local address, or one of the public site-local addresses
     * allocated to this host
     */
    @SuppressWarnings("unused")
    private static boolean isLocalHost(String host) throws SocketException, UnknownHostException {
        // IPv4 is local only for loopback, link-local or site-local ranges. IPv6 is also local
        // when it shares its first six bytes with an IPv6 address of this host. Other address
        // types are never local.
        InetAddress address = InetAddress.getByName(host);
        if (address instanceof Inet4Address) {
            if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress())  {
                return true;
            }
            return false;
        }
        if (address instanceof Inet6Address) {
            if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                return true;
            }
            // check if the address is in the same network 
            for (InetAddress localAddress : getLocalAddresses()) {
                if (localAddress instanceof Inet6Address) {
                    if (samePrefix(address.getAddress(), localAddress.getAddress())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Get all addresses of this host
     */
    @SuppressWarnings("unused")
    private static List<InetAddress> getLocalAddresses() throws SocketException {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        while (nis.hasMoreElements()) {
            Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress address = addrs.nextElement();
                if (address != null) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }

    /**
     * A simple check whether two arrays have the same first six bytes
     */
    @SuppressWarnings("unused")
    private static boolean samePrefix(byte[] a1, byte[] a2) {
        // Both arrays need at least six bytes; IPv6 addresses have 16.
        if (a1[0] == a2[0] && a1[1] == a2[1] && a1[2] == a2[2] && 
            a1[3] == a2[3] && a1[4] == a2[4] && a1[5] == a2[5]) {
            return true;
        }
        return false;
    }
    
    /**
     * Verify response header to make sure it was received from expected server and return
     * the part of the header after the server name
     */
    private static String parseServerName(String header) throws Exception {
        // The header must be exactly "TeamLicenseServer/<rest>": "TeamLicenseServer/abc" returns
        // "abc". A missing header, no slash, a second slash or another name is rejected.
        if (header == null) {
            throw new Exception(DialogsMessages.unexpectedServer);
        }
        String[] split = header.split("/");
        if (split.length != 2) {
            throw new Exception(DialogsMessages.unexpectedServer);
        }
        String serverName = split[0];
        if (!LicenseServerSettings.SERVER_NAME.equals(serverName)) {
            throw new Exception(DialogsMessages.unexpectedServer);
        }
        return split[1];
    }
    
    /**
     * The licence leased from the team licence server, under the name the splash screen uses for
     * {@link LicenseManager}.
     */
    public static LicenseServerManager getInstance() {
        return LicenseManager.getInstance();
    }

    /**
     * The value parsed from the header of the last contacted server.
     */
    public static String getLastServer() {
        return lastServer;
    }

    /**
     * Rethrows the given exception without declaring checked exceptions
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}

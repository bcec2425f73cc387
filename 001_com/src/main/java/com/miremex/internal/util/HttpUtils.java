/*
 * Blocking HTTP helpers built on Commons HttpClient: GET and multipart POST calls that return the
 * response body decoded with the server's charset, plus a HEAD request over java.net for the
 * content length. Each request method builds its own GetMethod or PostMethod with the same
 * settings, sets the connect timeout on the client's connection manager, reads the whole body into
 * a string and releases the connection in finally. createClient builds a client with the proxy
 * settings applied, and checked I/O exceptions reach callers unchecked through @SneakyThrows or
 * sneakyThrow.
 */
package com.miremex.internal.util;

import com.miremex.ui.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpUtils {
    /**
     * Connect timeout in milliseconds, set on the connection manager of whatever client is passed
     * in, so that client keeps it for later calls too.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Retries a failed request up to twice; with DEFAULT_FLAG false the handler does not resend a
     * request that was already fully sent.
     */
    public static final int RETRY_COUNT = 2;
    private static final boolean DEFAULT_FLAG = false;    

    @SneakyThrows
    public static String fetchText(HttpClient client, String url) {
        // create a method to fetch resources
        GetMethod method = new GetMethod(url);
        // Disables Expect: 100-continue, so the request goes out without waiting for an interim
        // response.
        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, DEFAULT_FLAG);
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(RETRY_COUNT, DEFAULT_FLAG));
        
        InputStream inputStream = null;
        try {
            // set connection_timeout
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
            client.executeMethod(method);
            
            String contentEncoding = method.getResponseCharSet();
            inputStream = method.getResponseBodyAsStream();
            // convert content bytes into the string
            return readString(inputStream, contentEncoding);
        } finally {
            // The body has been read into a string before this runs, so freeing the connection
            // here cannot cut the returned text short.
            method.releaseConnection();
        }
    }
    
    /**
     * Same steps as fetchText, but also keeps the status code and reason phrase, so callers can
     * tell e.g. a 404 from a success even though its body is still returned.
     */
    @SneakyThrows
    public static HttpResponse2 fetchResponse(HttpClient client, String url) {
        // create a method to fetch resources
        GetMethod method = new GetMethod(url);
        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, DEFAULT_FLAG);
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(RETRY_COUNT, DEFAULT_FLAG));
        
        InputStream inputStream = null;
        try {
            // set connection_timeout
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
            client.executeMethod(method);
            
            String contentEncoding = method.getResponseCharSet();
            inputStream = method.getResponseBodyAsStream();
            // convert content bytes into the string
            String response = readString(inputStream, contentEncoding);
            
            return HttpResponse2.of(method.getStatusCode(), method.getStatusText(), response);
        } finally {
            method.releaseConnection();
        }
    }
    
    @SneakyThrows
    public static String postMultipart(HttpClient client, String url, Part... parts)
    {
        // create a method to send the request
        PostMethod method = new PostMethod(url);

        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, DEFAULT_FLAG);
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(RETRY_COUNT, DEFAULT_FLAG));

        InputStream inputStream = null;
        try {
            
            // Each StringPart is switched to UTF-8 before the entity is built from the parts, so
            // non-ASCII field values are sent as UTF-8 rather than in the part's default charset.
            for (Part part : parts) {
                if (part instanceof StringPart) {
                    ((StringPart) part).setCharSet("UTF-8");
                }
            }
            method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
            
            // set connection_timeout
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
            client.executeMethod(method);

            String contentEncoding = method.getResponseCharSet();
            inputStream = method.getResponseBodyAsStream();
            // convert content bytes into the string
            return readString(inputStream, contentEncoding);
            
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Adds one string part per value under the name with "[]" appended; e.g. name "ids" with
     * values {"1","2"} yields two parts both named "ids[]". An empty array adds nothing.
     */
    public static void addArrayParts(List<Part> parts, String name, String[] values)
    {
        name += "[]";
        for (String value : values) {
            parts.add(new StringPart(name, value));
        }
    }    

    /**
     * Copies in chunks of bufferSize until read reports no more bytes; neither stream is closed
     * here, so the caller keeps ownership of both.
     */
    public static void copyStream(InputStream ins, OutputStream outs, int bufferSize) throws IOException{
        int len = 0;
        byte[] buff = new byte[bufferSize];
        while ((len = ins.read(buff)) > 0) {
            outs.write(buff, 0, len);
        }
    }
    
    /**
     * Buffers the whole stream in memory, then decodes it with the named charset; an IOException,
     * including one for an unsupported charset name, is rethrown unchecked.
     */
    public static String readString(InputStream ins, String encode){
        int bufferSize = 8192;
        ByteArrayOutputStream outs = new ByteArrayOutputStream(bufferSize);
        try {
            copyStream(ins, outs, bufferSize);
            return outs.toString(encode);   
        } catch (IOException e) {
            // rethrown unchecked to the caller
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a plain client unless the proxy is enabled; then host and port come from a
     * two-element array, where a blank port becomes 0. Proxy credentials are registered for that
     * host and port only when the user name is not empty.
     */
    public static HttpClient createClient() {
        HttpClient httpClient = new HttpClient();
        if (ProxySettings.isProxyEnabled()) {
            HostConfiguration hostConfig = httpClient.getHostConfiguration();
            String[] proxyHostAndPort = ProxySettings.getProxyHostAndPort();
            int port = 0;
            String strPort = proxyHostAndPort[1];
            if (strPort.trim().length() > 0) {
                port = Integer.parseInt(strPort);
            }
            hostConfig.setProxy(proxyHostAndPort[0], port);

            AuthScope scope = new AuthScope(proxyHostAndPort[0], port);
            String[] proxyCredentials = ProxySettings.getProxyCredentials();
            if (!"".equals(proxyCredentials[0])) {
                Credentials creds = new UsernamePasswordCredentials(
                        proxyCredentials[0], proxyCredentials[1]);
                HttpState httpState = httpClient.getState();
                httpState.setProxyCredentials(scope, creds);
                httpClient.setState(httpState);
            }
        }
        
        return httpClient;
    }
    
    /**
     * Prepares and sends HTTP HEAD request to the resource at the given URL. 
     * Actual size of the resource (in bytes) is retrieved
     * from Content-Length HTTP header. Standard Java API is used.
     * 
     * @param url URL of the resource to query
     * @return actual size of the resource in bytes, or -1 in case an error occurs.
     */
    public static int contentLength(URL url) {
        int result = -1;
        HttpURLConnection connection = null;
        
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            // just trigger request
            @SuppressWarnings("unused")
            InputStream in = connection.getInputStream();
            // HttpURLConnection gives -1 here when the response has no Content-Length header, the
            // same value as the error result.
            result = connection.getContentLength();
        }
        catch (IOException e) {
            result = -1;
        }
        finally {
            // Runs on both the success and the error path, so the connection is not held after the
            // HEAD request.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * The cast to the type variable T is unchecked and erased, so any Throwable, checked ones
     * included, is thrown as is; the RuntimeException return type lets callers write throw
     * sneakyThrow(e) to satisfy the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

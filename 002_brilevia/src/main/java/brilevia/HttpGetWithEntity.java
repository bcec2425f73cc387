/*
 * A GET request that can carry a request body, which the standard HttpGet class does not allow.
 */
package brilevia;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {
    public String getMethod() { return "GET"; }
    public HttpGetWithEntity(String url) {
        super();
        setURI(URI.create(url));
    }
}

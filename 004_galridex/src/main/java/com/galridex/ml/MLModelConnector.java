/*
 * Builds an HTTP GET request to a model server. The nested builder collects the server address,
 * path segment and headers, and the private constructor joins them into the request through
 * Unirest. Setters return the builder so calls can be chained, and every setting must come before
 * build().
 */
package com.galridex.ml;

import java.util.LinkedHashMap;
import java.util.Map;

import kong.unirest.GetRequest;
import kong.unirest.Unirest;

/**
 * Prepares the request to the application's deployed ML model.
 */
public class MLModelConnector {
    private final GetRequest getRequest;

    public static class Builder {
        private String server = "http://localhost:8080";
        private String requestMapping = "predict";
        /**
         * An insertion-ordered map, so setHeader with an existing key replaces that value, e.g.
         * setHeader("accept", "text/plain") overrides the default.
         */
        private Map<String, String> headers = new LinkedHashMap<String, String>() {{
            put("accept", "application/json");
            put("Content-Type", "application");
        }};

        public Builder() {

        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setRequestMapping(String requestMapping) {
            this.requestMapping = requestMapping;
            return this;
        }

        public Builder setHeader(String attribute, String value) {
            headers.put(attribute, value);
            return this;
        }

        public MLModelConnector build() {
            return new MLModelConnector(this);
        }
    }

    private MLModelConnector(Builder builder) {
        getRequest = Unirest.
                get(builder.server + "/" + builder.requestMapping)
                .headers(builder.headers);
    }
}

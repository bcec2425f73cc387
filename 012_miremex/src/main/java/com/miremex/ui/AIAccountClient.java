package com.miremex.ui;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The client of the AI service's account: asks, with the user's key, whether the service is
 * enabled for the key and how much of it is used.
 */
public class AIAccountClient {

    private static final int TIMEOUT = 10000;
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Asks {@code <baseUrl>account?version=<editor version>} with the key as a bearer token. An
     * answer 401 or 403 means the service is there but the key is not valid; no answer (or another
     * error) means the service is not available.
     */
    public static AccountInfo fetchAccountInfo(String baseUrl, String key, String version) {
        try {
            String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/"; //$NON-NLS-1$
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "account?version=" //$NON-NLS-1$
                    + URLEncoder.encode(version, StandardCharsets.UTF_8)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Authorization", "Bearer " + key); //$NON-NLS-1$ //$NON-NLS-2$
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                AccountInfo info = new AccountInfo();
                info.available = true;
                info.serviceEnabled = true;
                info.keyValid = false;
                return info;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return new AccountInfo();
            }
            try (InputStream in = connection.getInputStream()) {
                AccountInfo info = MAPPER.readValue(in, AccountInfo.class);
                info.available = true;
                return info;
            }
        } catch (IOException e) {
            return new AccountInfo();
        }
    }

    /**
     * The account of a key: whether the service answered, is enabled and accepts the key; the
     * share of the credit used, its expiry, the date of the current terms of use, a message and
     * an address about the account.
     */
    public static class AccountInfo {
        private boolean available;
        public boolean serviceEnabled;
        public boolean keyValid;
        public double usage;
        public String message = ""; //$NON-NLS-1$
        public String linkUrl = ""; //$NON-NLS-1$
        public Date expirationDate;
        public Date termsDate;

        public boolean isAvailable() {
            return available;
        }

        public boolean isServiceEnabled() {
            return serviceEnabled;
        }

        public boolean isKeyValid() {
            return keyValid;
        }

        /** @return whether the service answered, is enabled and accepts the key */
        public boolean isOk() {
            return available && serviceEnabled && keyValid;
        }

        public boolean isValid() {
            return isOk();
        }

        public double getUsage() {
            return usage;
        }

        public String getMessage() {
            return message;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public Date getExpirationDate() {
            return expirationDate;
        }

        public Date getTermsDate() {
            return termsDate;
        }
    }
}

/*
 * Holds one immutable social login option: its name, endpoint, POST data, HTTP headers, an image
 * with its format, and a sort order. The arrays are copied on the way in and on the way out, so
 * callers cannot change the stored headers or image.
 */
package com.miremex.ui;

import java.util.Arrays;

public final class SocialLoginInfo {

    /**
     * Shared empty arrays replace null input. The getters return these by identity without
     * copying, since an empty array cannot be changed.
     */
    private static final String[] emptyNames = new String[0];
    private static final byte[] emptyBytes = new byte[0];

    private final String name;
    private final String endpoint;
    private final String postData;
    private final String[] headers;
    private final byte[] image;
    private final String imageFormat;
    private final int order;

    /**
     * Package-private, so only code in com.miremex.ui, such as SocialLoginList, can create
     * instances.
     */
    SocialLoginInfo(String name, String endpoint, String postData, String[] headers, byte[] image, String imageFormat, int order) {
        this.name = name;
        this.endpoint = endpoint;
        this.postData = postData;
        this.headers = headers != null ? Arrays.copyOf(headers, headers.length) : emptyNames;
        this.image = image != null ? Arrays.copyOf(image, image.length) : emptyBytes;
        this.imageFormat = imageFormat;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * @return Copy of the HTTP headers or empty array when not specified.
     */
    public String[] getHeaders() {
        return headers == emptyNames ? emptyNames : Arrays.copyOf(headers, headers.length);
    }

    /**
     * @return Instance of byte[] or empty array when not specified.
     */
    public byte[] getImage() {
        return image == emptyBytes ? emptyBytes : Arrays.copyOf(image, image.length);
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public int getOrder() {
        return order;
    }
}

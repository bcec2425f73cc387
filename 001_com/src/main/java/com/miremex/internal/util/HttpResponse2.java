package com.miremex.internal.util;

/**
 * A fetched HTTP response: status code, status text and body.
 */
public record HttpResponse2(int statusCode, String statusText, String body) {

	public static HttpResponse2 of(int statusCode, String statusText, String body) {
		return new HttpResponse2(statusCode, statusText, body);
	}
}

/*
 * Converts field by field in both directions, copying name, value, domain, path, expiry and the
 * secure flag. No other attribute of the client cookie is copied.
 */
package com.miremex.actions.cloud;

import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;

/**
 * Converts between the stored form of a session cookie and the HTTP client's.
 */
final class CookieUtils {

	private CookieUtils() {
	}

	/**
	 * Builds a new client cookie on each call, and never sees the attributes the stored form
	 * lacks.
	 */
	static Cookie toCookie(CookieDTO dto) {
		BasicClientCookie cookie = new BasicClientCookie(dto.getName(), dto.getValue());
		cookie.setDomain(dto.getDomain());
		cookie.setPath(dto.getPath());
		cookie.setExpiryDate(dto.getExpiryDate());
		cookie.setSecure(dto.isSecure());
		return cookie;
	}

	static CookieDTO toCookieDTO(BasicClientCookie cookie) {
		return new CookieDTO(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getExpiryDate(), cookie.getPath(),
				cookie.isSecure());
	}
}

/*
 * A mutable bean for one session cookie's name, value, domain, expiry, path and secure flag.
 * CookieUtils fills it through the full constructor and reads it back through the getters when
 * converting to and from the HTTP client's cookie.
 */
package com.miremex.actions.cloud;

import java.util.Date;

/**
 * A cloud session cookie as it is stored (JSON) in the preferences.
 */
public class CookieDTO {
	private String name;
	private String value;
	private String domain;
	/**
	 * Copied to and from the client cookie as is, so a null expiry stays null.
	 */
	private Date expiryDate;
	private String path;
	private boolean secure;

	/**
	 * Left empty so a mapper can create the object first and then fill it through the setters.
	 */
	public CookieDTO() {
	}

	public CookieDTO(String name, String value, String domain, Date expiryDate, String path, boolean secure) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.expiryDate = expiryDate;
		this.path = path;
		this.secure = secure;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public Date getExpiryDate() { return expiryDate; }
	public void setExpiryDate(Date expiryDate) { this.expiryDate = expiryDate; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public boolean isSecure() { return secure; }
	public void setSecure(boolean secure) { this.secure = secure; }
}

package com.miremex.internal.application;

import com.xj.miremex.application.LData;

/**
 * Carries either the license data or the license hash that caused a blacklist rejection, depending
 * on which constructor was used.
 */
public class BlackListLicenseException extends Exception {
	
	private LData lData;
	private String licenseHash;
	
	public BlackListLicenseException(LData lData) {
		setLData(lData);
	}
	
	public BlackListLicenseException(LData lData, final String message) {
		super(message);
		setLData(lData);
	}
	
	public BlackListLicenseException(LData lData, final Throwable cause) {
		super(cause);
		setLData(lData);
	}
	
	public BlackListLicenseException(LData lData, final String message, final Throwable cause) {
		super(message, cause);
		setLData(lData);
	}
	
	/**
	 * This is the only constructor that sets licenseHash. It leaves lData null, while the other
	 * four constructors leave licenseHash null.
	 */
	public BlackListLicenseException(String licenseHash) {
		super();
		this.licenseHash = licenseHash;
	}
	
	protected void setLData(LData ld) {
		this.lData = ld;
	}
	
	public LData getLData() {
		return lData;
	}
	
	public String getLicenseHash() {
		return licenseHash;
	}
	
}

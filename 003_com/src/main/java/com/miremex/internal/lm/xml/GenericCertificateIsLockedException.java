package com.miremex.internal.lm.xml;

/**
 * The certificate is locked (signed or verified): its content can no longer change.
 */
public class GenericCertificateIsLockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public GenericCertificateIsLockedException() {
		super();
	}

	public GenericCertificateIsLockedException(Throwable cause) {
		super(cause);
	}
}

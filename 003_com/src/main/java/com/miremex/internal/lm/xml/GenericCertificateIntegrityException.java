package com.miremex.internal.lm.xml;

/**
 * The certificate's signature does not match its content.
 */
public class GenericCertificateIntegrityException extends Exception {

	private static final long serialVersionUID = 1L;

	public GenericCertificateIntegrityException() {
		super();
	}

	public GenericCertificateIntegrityException(Throwable cause) {
		super(cause);
	}
}

package com.miremex.internal.lm.xml;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;

/**
 * Stores objects in their XML form (java.beans long-term persistence).
 */
public final class PersistenceService {

	private PersistenceService() {
	}

	/**
	 * @return the XML form of the object, UTF-8 encoded
	 */
	public static byte[] store2ByteArray(Object instance) throws PersistenceServiceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Exception[] failure = new Exception[1];
		try (XMLEncoder encoder = new XMLEncoder(out)) {
			encoder.setExceptionListener(e -> failure[0] = e);
			encoder.writeObject(instance);
		}
		if (failure[0] != null) {
			throw new PersistenceServiceException(failure[0]);
		}
		return out.toByteArray();
	}
}

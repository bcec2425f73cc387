package com.xj.miremex.internal.payload;

import com.miremex.ui.LibraryPayload;

import java.io.IOException;
import java.io.InputStream;

/**
 * The native library of the hardware id ({@link HIA}) for Linux on other processors. Its payload is hidden and is not
 * in the sources, so there is nothing to load: opening it fails, and the hardware id is never
 * computed.
 */
class CompressedPayload implements LibraryPayload {

	@Override
	public String getFileName() {
		return "libhia.so"; //$NON-NLS-1$
	}

	@Override
	public InputStream openStream() throws IOException {
		throw new IOException("The hardware id library is not in the sources"); //$NON-NLS-1$
	}
}

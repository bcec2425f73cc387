package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * A native library carried inside a class of the product (see {@link ExtractedLibrary}).
 */
public interface LibraryPayload {

	/** The file name the library is loaded under, e.g. {@code hia.dll}. */
	String getFileName();

	/** The bytes of the library; fails when the payload isn't there. */
	InputStream openStream() throws IOException;
}

package com.miremex.serialization;

import com.miremex.objectmodel.elements.library.Library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the descriptor of a library (library.xml in the library's jar).
 */
public interface LibraryDescriptorSerializer {

	Library read(InputStream is, String fileName) throws IOException, SerializationException;

	void write(Library library, OutputStream os) throws IOException, SerializationException;
}

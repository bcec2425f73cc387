package com.miremex.serialization;

import com.miremex.objectmodel.elements.Model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a model file (.alp).
 */
public interface ObjectModelSerializer {

	/**
	 * @param name the name the model gets
	 * @param path the file the model is read from
	 */
	Model read(InputStream is, String name, String path) throws IOException, SerializationException;

	void write(Model model, OutputStream os) throws IOException, SerializationException;
}

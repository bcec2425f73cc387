/*
 * Stand-in for the Xj3D loader library (org.xj3d.loaders.ogl), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.xj3d.loaders.ogl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.j3d.aviatrix3d.Group;
import org.j3d.renderer.aviatrix3d.loader.AVModel;

/**
 * Loads VRML/X3D models. The stand-in has no parser: it reads the whole source, so a missing or
 * unreadable file fails with an IOException as it would, and gives a model with an empty root
 * group and no external files.
 */
public class Web3DLoader {
	private int loadFlags;

	public void setLoadFlags(int flags) {
		loadFlags = flags;
	}

	public AVModel load(URL url) throws IOException {
		try (InputStream is = url.openStream()) {
			return read(is);
		}
	}

	public AVModel load(File file) throws IOException {
		try (InputStream is = new FileInputStream(file)) {
			return read(is);
		}
	}

	/** Loads from the stream; the URL or file only names where relative references would be resolved. */
	public AVModel load(InputStream is, URL base) throws IOException {
		return read(is);
	}

	public AVModel load(InputStream is, File base) throws IOException {
		return read(is);
	}

	private static AVModel read(InputStream is) throws IOException {
		is.transferTo(new ByteArrayOutputStream());
		final Group root = new Group();
		return new AVModel() {
			@Override
			public Group getModelRoot() {
				return root;
			}

			@Override
			public Map getExternallyDefinedFiles() {
				return Collections.emptyMap();
			}
		};
	}
}

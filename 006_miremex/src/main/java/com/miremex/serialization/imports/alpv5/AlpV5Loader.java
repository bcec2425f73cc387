package com.miremex.serialization.imports.alpv5;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.SerializationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads a model file of the old format, from before files recorded their format version: the
 * model's element tree as the root of the document, or in a root that records no version. The
 * editor imports such a model as a new one.
 */
public class AlpV5Loader {

	private static final String ROOT = "MireMexModel";
	private static final String ELEMENT = "Element";

	private final List<String> log = new ArrayList<>();

	public static AlpV5Loader newInstance() {
		return new AlpV5Loader();
	}

	/**
	 * @return the model of the file, named after the file
	 * @throws SerializationException if the file holds no model of the old format
	 */
	public Model read(String path) throws IOException {
		log.clear();
		Element root;
		try (InputStream is = new BufferedInputStream(new FileInputStream(path))) {
			root = ObjectModelSerializerImpl.parse(is).getDocumentElement();
		}
		Element xml = ELEMENT.equals(root.getNodeName()) ? root
				: ROOT.equals(root.getNodeName()) && root.getAttribute("AlpVersion").isEmpty()
						? ObjectModelSerializerImpl.firstChild(root, ELEMENT) : null;
		AbstractModelElement element = xml == null ? null : ObjectModelSerializerImpl.readElement(xml, log);
		if (!(element instanceof Model)) {
			throw new SerializationException("Not a model file of the old format: " + path);
		}
		Model model = (Model) element;
		String name = new File(path).getName();
		model.setName(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		return model;
	}
}

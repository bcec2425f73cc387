package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.library.Library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The library descriptor (library.xml): the library element as a model file holds its elements.
 */
public class LibraryDescriptorSerializerImpl implements LibraryDescriptorSerializer {

	private static final String ROOT = "LibraryDescriptor";

	@Override
	public Library read(InputStream is, String fileName) throws IOException, SerializationException {
		Element root = ObjectModelSerializerImpl.parse(is).getDocumentElement();
		Element xml = ROOT.equals(root.getNodeName()) ? ObjectModelSerializerImpl.firstChild(root, ObjectModelSerializerImpl.ELEMENT) : null;
		List<String> log = new ArrayList<>();
		AbstractModelElement element = xml == null ? null : ObjectModelSerializerImpl.readElement(xml, log);
		if (!(element instanceof Library)) {
			throw new SerializationException("Invalid library descriptor in " + fileName + (log.isEmpty() ? "" : ": " + log));
		}
		return (Library) element;
	}

	@Override
	public void write(Library library, OutputStream os) throws IOException, SerializationException {
		Document document = ObjectModelSerializerImpl.newDocument();
		Element root = document.createElement(ROOT);
		root.setAttribute("AlpVersion", ObjectModelSerializerImpl.ALP_VERSION.toString());
		document.appendChild(root);
		root.appendChild(ObjectModelSerializerImpl.writeElement(document, library));
		ObjectModelSerializerImpl.writeDocument(document, os);
	}
}

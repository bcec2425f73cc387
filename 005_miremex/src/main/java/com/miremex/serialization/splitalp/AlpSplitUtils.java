package com.miremex.serialization.splitalp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import com.miremex.serialization.SerializationException;

/**
 * A split model: the model file keeps its prologue and the model's own properties; each top-level
 * element (agent type, experiment, ...) is a file of the folder _alp_content beside it, which the
 * model file includes (Include File="_alp_content/...").
 */
public final class AlpSplitUtils {

	static final String CONTENT_FOLDER = "_alp_content";
	static final String INCLUDE = "Include";
	static final String SPLIT_ATTRIBUTE = "AlpSplit";

	private AlpSplitUtils() {
	}

	/**
	 * @return whether the model file is a split one (a file that isn't an XML model file is not)
	 */
	public static boolean isAlpSplit(File file) {
		try {
			return "true".equals(parse(file.toPath()).getDocumentElement().getAttribute(SPLIT_ATTRIBUTE));
		} catch (IOException | SerializationException e) {
			return false;
		}
	}

	static Document parse(Path file) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// model files declare no DTD: one that does (external entities, ...) is refused
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(file.toFile());
		} catch (SAXException | ParserConfigurationException e) {
			throw new SerializationException("Can't read " + file + ": " + e.getMessage(), e);
		}
	}

	static void write(Document document, Path file) throws IOException {
		try (OutputStream os = Files.newOutputStream(file)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(os));
		} catch (TransformerException e) {
			throw new SerializationException("Can't write " + file + ": " + e.getMessage(), e);
		}
	}
}

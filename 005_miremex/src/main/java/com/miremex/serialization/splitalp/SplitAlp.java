/*
 * Breaks a model file into parts. It parses the file and takes the first element under the root as
 * the model. Each direct child of the model named Element is written as its own XML file in the
 * content folder beside the target, and is replaced in the model by an include element naming that
 * file by relative path. The root then gets the split attribute and the reduced document is
 * written to the target. JoinAlp reads this back through the same include name and attribute.
 */
package com.miremex.serialization.splitalp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miremex.serialization.SerializationException;

/**
 * Splits a model file: each top-level element of the model goes to a file of _alp_content.
 */
public final class SplitAlp {

	private SplitAlp() {
	}

	/**
	 * @param source the model file
	 * @param target the split model file written (may be the source); _alp_content is written
	 *            beside it, replacing what it held
	 */
	public static void split(String source, String target) throws IOException {
		Document document = AlpSplitUtils.parse(Paths.get(source));
		Element root = document.getDocumentElement();
		Element model = firstElement(root);
		if (model == null) {
			throw new SerializationException("The file holds no model: " + source);
		}
		Path targetPath = Paths.get(target).toAbsolutePath();
		Path content = targetPath.getParent().resolve(AlpSplitUtils.CONTENT_FOLDER);
		// Any earlier content folder is emptied first so no part of an older split remains.
		// Walking in reverse order deletes files before the folders that hold them.
		if (Files.isDirectory(content)) {
			try (Stream<Path> files = Files.walk(content)) {
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(file);
				}
			}
		}
		Files.createDirectories(content);

		// The parts are gathered before any replacement because a replaced child is detached,
		// which would end a sibling walk continued from it.
		List<Element> parts = new ArrayList<>();
		for (Node node = model.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Element".equals(node.getNodeName())) {
				parts.add((Element) node);
			}
		}
		int index = 0;
		for (Element part : parts) {
			// Files are numbered in document order, three digits wide, then the part's Id, so the
			// third part with Id abc becomes 002_abc.xml. The number keeps file names distinct
			// even when Ids repeat or are empty.
			String fileName = String.format("%03d_%s.xml", index++, part.getAttribute("Id"));
			Document partDocument = newDocument();
			partDocument.appendChild(partDocument.importNode(part, true));
			AlpSplitUtils.write(partDocument, content.resolve(fileName));
			Element include = document.createElement(AlpSplitUtils.INCLUDE);
			include.setAttribute("File", AlpSplitUtils.CONTENT_FOLDER + "/" + fileName);
			model.replaceChild(include, part);
		}
		root.setAttribute(AlpSplitUtils.SPLIT_ATTRIBUTE, "true");
		AlpSplitUtils.write(document, targetPath);
	}

	/**
	 * Skips text and comment nodes and returns null when there is no element child. JoinAlp uses
	 * it the same way.
	 */
	static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * A fresh empty document holds each part so the part can be written as a file of its own.
	 */
	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}
}

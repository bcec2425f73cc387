/*
 * Rebuilds one model file from a split one, undoing SplitAlp. It parses the split file and takes
 * the first element under the root as the model. Each include child of the model is swapped for
 * the root element of the part file it names, resolved against the source file's folder. It then
 * removes the split attribute from the root and writes the whole document to the target.
 */
package com.miremex.serialization.splitalp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miremex.serialization.SerializationException;

/**
 * Joins a split model into one model file.
 */
public final class JoinAlp {

	private JoinAlp() {
	}

	/**
	 * @param source the split model file (its _alp_content beside it)
	 * @param target the model file written
	 */
	public static void join(String source, String target) throws IOException {
		Path sourcePath = Paths.get(source).toAbsolutePath();
		Document document = AlpSplitUtils.parse(sourcePath);
		Element root = document.getDocumentElement();
		Element model = SplitAlp.firstElement(root);
		if (model == null) {
			throw new SerializationException("The file holds no model: " + source);
		}
		// Includes are collected before any replacement because a replaced include is detached, so
		// a sibling walk continued from it would stop early.
		List<Element> includes = new ArrayList<>();
		for (Node node = model.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && AlpSplitUtils.INCLUDE.equals(node.getNodeName())) {
				includes.add((Element) node);
			}
		}
		for (Element include : includes) {
			Path part = sourcePath.getParent().resolve(include.getAttribute("File"));
			if (!Files.isRegularFile(part)) {
				throw new SerializationException("A part of the split model " + source + " is missing: " + part);
			}
			// importNode copies the part's tree into this document, since DOM will not insert a
			// node owned by another document.
			Node element = document.importNode(AlpSplitUtils.parse(part).getDocumentElement(), true);
			model.replaceChild(element, include);
		}
		root.removeAttribute(AlpSplitUtils.SPLIT_ATTRIBUTE);
		AlpSplitUtils.write(document, Paths.get(target));
	}
}

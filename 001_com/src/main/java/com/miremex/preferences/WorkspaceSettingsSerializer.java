/*
 * Parses the workspace settings XML and applies property values to elements of the open models.
 * load first indexes every element of every workspace model by id through a recursive walk. It
 * then visits each top-level Element entry, finds its element and passes the text of each Property
 * child to the serializer registered under that Name. Serializers are registered beforehand on the
 * shared instance, and a later registration for the same name replaces the earlier one.
 */
package com.miremex.preferences;

import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.SerializationException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The settings of the open models' elements that the workspace keeps beside the model files: an
 * XML of {@code <Element Id="...">} entries holding {@code <Property Name="...">value</Property>},
 * read by the serializers registered for the property names (others are skipped).
 */
public final class WorkspaceSettingsSerializer {
	private static final WorkspaceSettingsSerializer instance = new WorkspaceSettingsSerializer();

	private final Map<String, BooleanPropertySerializer> serializers = new LinkedHashMap<>();

	private WorkspaceSettingsSerializer() {
	}

	public static WorkspaceSettingsSerializer getInstance() {
		return instance;
	}

	public void registerCustomPropertySerializer(BooleanPropertySerializer serializer) {
		serializers.put(serializer.getPropertyName(), serializer);
	}

	/**
	 * Applies the settings to the elements of the workspace's models, found by id.
	 */
	public void load(MiremexWorkspace workspace, String xml) throws SerializationException {
		Element root;
		try {
			// Any parse or parser-setup failure is rethrown as SerializationException, so nothing
			// is applied from XML that doesn't parse.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new SerializationException("The workspace settings can't be read: " + e.getMessage(), e);
		}
		// If two elements share an id, the one visited later replaces the earlier one in this map.
		Map<Long, AbstractModelElement> elements = new HashMap<>();
		for (Model model : workspace.getModels()) {
			collect(model, elements);
		}
		// Only direct children of the root are visited, and only Property children of each Element
		// entry are read.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !"Element".equals(node.getNodeName())) {
				continue;
			}
			AbstractModelElement element;
			try {
				// An Id that isn't a decimal long skips the whole entry rather than failing the
				// load.
				element = elements.get(Long.parseLong(((Element) node).getAttribute("Id")));
			} catch (NumberFormatException e) {
				continue;
			}
			// Ids with no element in the open models are ignored.
			if (element == null) {
				continue;
			}
			for (Node p = node.getFirstChild(); p != null; p = p.getNextSibling()) {
				if (p instanceof Element && "Property".equals(p.getNodeName())) {
					BooleanPropertySerializer serializer = serializers.get(((Element) p).getAttribute("Name"));
					if (serializer != null) {
						serializer.read(element, p.getTextContent());
					}
				}
			}
		}
	}

	/**
	 * Depth-first: the element itself is added, then the children of any IChildrenContainer,
	 * recursively.
	 */
	private static void collect(AbstractModelElement element, Map<Long, AbstractModelElement> elements) {
		elements.put(element.getId(), element);
		if (element instanceof IChildrenContainer) {
			for (AbstractModelElement child : ((IChildrenContainer) element).getChildren()) {
				collect(child, elements);
			}
		}
	}
}

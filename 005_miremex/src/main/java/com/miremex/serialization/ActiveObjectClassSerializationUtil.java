package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.output.DOMOutputter;

/**
 * Reads an agent type kept apart from a model file (the agent types the new agent wizard offers).
 */
public final class ActiveObjectClassSerializationUtil {

	private ActiveObjectClassSerializationUtil() {
	}

	/**
	 * Reads the agent type of the element as the model file reader reads it in a model. The folder, flag, maps,
	 * model and prefix of the call are what a reading inside a model file needs; a type read alone has none.
	 *
	 * @throws SerializationException if the element is not an agent type of the file format
	 */
	public static ActiveObjectClass processActiveObjectClassElement(Element aocElement, String folder, AtomicBoolean converted,
			Map<?, ?> ids, Map<?, ?> names, Object model, String prefix) throws SerializationException {
		List<String> log = new ArrayList<>();
		try {
			org.w3c.dom.Element xml = new DOMOutputter().output(new Document(aocElement.clone())).getDocumentElement();
			AbstractModelElement element = ObjectModelSerializerImpl.readElement(xml, log);
			if (element instanceof ActiveObjectClass aoc) {
				return aoc;
			}
		} catch (JDOMException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		throw new SerializationException("not an agent type: " + aocElement.getName() + " " + log);
	}
}

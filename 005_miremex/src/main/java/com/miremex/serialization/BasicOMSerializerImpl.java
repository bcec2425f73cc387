package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Reads parts of a model file's XML into elements, for the converters that read the old XML.
 */
public class BasicOMSerializerImpl {

	private final List<String> log = new ArrayList<>();

	/**
	 * Reads the frame (its size, ...) of an old model file's XML into the frame: the properties the
	 * XML element holds.
	 */
	public void processFrame(OMFrame frame, Element frameElement) {
		if (!(frame instanceof AbstractModelElement)) {
			return;
		}
		for (Element property : frameElement.getChildren(ObjectModelSerializerImpl.PROPERTY)) {
			ObjectModelSerializerImpl.readProperty((AbstractModelElement) frame, property.getAttributeValue("Name"), property.getText(), log);
		}
	}
}

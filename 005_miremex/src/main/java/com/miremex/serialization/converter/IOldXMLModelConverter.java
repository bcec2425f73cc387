package com.miremex.serialization.converter;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.jdom2.Element;

/**
 * A model converter that also reads the XML the old model was saved as: the reader hands it each
 * element with its XML before the conversion runs.
 */
public interface IOldXMLModelConverter {

	/**
	 * Forgets what an earlier model left; called before a model is read and after it is converted.
	 */
	void reset();

	void preprocessElement(OMAbstractModelElement element, Element xmlElement);
}

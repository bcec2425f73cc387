/*
 * Holds one converter message: the model it concerns, its kind, an optional element and the text,
 * all fixed at construction. toString gives kind and text, as in "WARNING: text".
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

/**
 * A message a model converter sends about a model, or about one element of it.
 */
public class ConversionMessage {
	private final OMModel model;
	private final ConversionMessageTypes type;
	/**
	 * Null when the message was built with the three-argument constructor, meaning it concerns the
	 * whole model.
	 */
	private final OMAbstractModelElement element;
	private final String message;

	public ConversionMessage(OMModel model, ConversionMessageTypes type, OMAbstractModelElement element, String message) {
		this.model = model;
		this.type = type;
		this.element = element;
		this.message = message;
	}

	public ConversionMessage(OMModel model, ConversionMessageTypes type, String message) {
		this(model, type, null, message);
	}

	public OMModel getModel() {
		return model;
	}

	public ConversionMessageTypes getType() {
		return type;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}

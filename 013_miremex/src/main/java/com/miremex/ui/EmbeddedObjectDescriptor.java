package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 * Pairs an embedded object with its qualified name.
 */
public class EmbeddedObjectDescriptor {

	// qualified name of embedded object
	final private String fullName;

	final private OMEmbeddedObject embeddedObject;

	/**
	 * Takes the object first and the name second, the reverse of the field order.
	 */
	public EmbeddedObjectDescriptor(OMEmbeddedObject eo, String fullName) {
		super();
		this.fullName = fullName;
		this.embeddedObject = eo;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("SD[EO=").append(embeddedObject.getName()).append(", ").append("fullName=").append(fullName)
				.append("]");
		return ret.toString();
	}

	public OMEmbeddedObject getEmbeddedObject() {
		return embeddedObject;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * Unchecked cast of the referenced element.
	 * 
	 * @return active object class referenced by EO
	 */
	public OMActiveObjectClass getActiveObjectClass() {
		// Throws ClassCastException if the referenced element is of another type.
		return (OMActiveObjectClass) embeddedObject.getAocReference().getElement();
	}
}

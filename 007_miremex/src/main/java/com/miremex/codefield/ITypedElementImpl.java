/*
 * Holds a type name and an element name as given, with no null checks, and returns them through
 * ITypedElement's getters.
 */
package com.miremex.codefield;

import com.miremex.objectmodel.elements.ITypedElement;

public class ITypedElementImpl implements ITypedElement {

	private final String	typeName;
	private final String	elementName;

	public ITypedElementImpl(String typeName, String elementName) {
		this.typeName = typeName;
		this.elementName = elementName;
	}

	@Override
	public String getType() {
		return this.typeName;
	}

	@Override
	public String getName() {
		return this.elementName;
	}

}

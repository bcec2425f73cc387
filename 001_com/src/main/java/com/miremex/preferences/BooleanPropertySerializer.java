package com.miremex.preferences;

import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Reads a flag of the elements kept in the workspace settings ("true" or "false").
 */
public class BooleanPropertySerializer {
	private final String propertyName;

	public BooleanPropertySerializer(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Sets the flag of the element to the text read; an element without the flag is left as it is.
	 */
	void read(AbstractModelElement element, String text) {
		try {
			PropertyDescriptor property = PropertyChangeCommand.findProperty(element.getClass(), propertyName);
			Method setter = property.getWriteMethod();
			if (setter != null) {
				setter.invoke(element, Boolean.parseBoolean(text.trim()));
			}
		} catch (IllegalArgumentException | ReflectiveOperationException e) {
			// the element has no such flag
		}
	}
}

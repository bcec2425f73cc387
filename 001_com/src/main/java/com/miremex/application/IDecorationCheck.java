package com.miremex.application;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Tells whether a model element's icon must be decorated
 * to indicate its status, for example 'running', 'disabled', etc.
 */
public interface IDecorationCheck {
	/**
	 * Must return true if the given model element icon must be decorated,
	 * false otherwise.
	 * @param element - element that owns the icon
	 * @return true if 'element' icon must be decorated
	 */
	boolean isDecorationRequired(AbstractModelElement element);
}

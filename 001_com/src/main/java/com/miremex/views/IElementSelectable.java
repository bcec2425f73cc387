package com.miremex.views;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.Collection;

/**
 * Interface for view  part that can set selection to abstract graphical elements
 */

public interface IElementSelectable {
	/**
	 * Single-element form of setSelectionToElements. It takes a graphical element, while the
	 * collection form accepts any model element.
	 */
	void setSelectionToElement(AbstractGraphicalElement childToFocus, boolean addToSelection);

	/**
	 * Shows selection to elements
	 * @param list
	 * @param addToSelection
	 */
	void setSelectionToElements(Collection<? extends AbstractModelElement> list, boolean addToSelection);		
}

package com.miremex.views;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

/**
 * Interface for view part that can 
 * ensure AbstractGraphicalElement will be visible
 */
public interface ICentered {
	void ensureCentred(AbstractGraphicalElement childToFocus, boolean animate);

	void ensureCentred(OMAbstractGraphicalElement childToFocus, boolean animate);

	/** Selects the element in the view. */
	void ensureSelected(OMAbstractGraphicalElement element);

	/**
	 * Accepts any model elements, not only graphical ones, unlike the single-element overload
	 * above.
	 */
	void ensureCentred(Collection<? extends AbstractModelElement> ensureCentredList, boolean animate);
}

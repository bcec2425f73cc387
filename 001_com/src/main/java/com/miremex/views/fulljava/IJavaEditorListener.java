package com.miremex.views.fulljava;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Told when the text of a model element's code, edited in the Java editor, changes: it puts the
 * new text back into the element.
 */
public interface IJavaEditorListener {

	/**
	 * @param asTypeName the property of the element whose code is edited
	 * @return whether the element was changed
	 */
	boolean contentsChanged(AbstractModelElement element, String asTypeName, String newContents);
}

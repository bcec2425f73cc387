package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Opens model elements named by their object-model interfaces in their editors.
 */
public final class LibraryEditorOpener {

	private LibraryEditorOpener() {
	}

	/** Shows the graphical element in its container's editor and selects it there. */
	public static void openEditor(OMAbstractGraphicalElement element) {
		WorkbenchEditorOpener.revealGraphicalElement((AbstractGraphicalElement) element);
	}

	/** Shows the element in its graphical editor and selects it in the properties view. */
	public static void openElement(OMAbstractModelElement element) {
		if (element instanceof AbstractModelElement modelElement) {
			WorkbenchEditorOpener.revealElement(modelElement, true);
			WorkbenchEditorOpener.selectElement(modelElement);
		}
	}
}

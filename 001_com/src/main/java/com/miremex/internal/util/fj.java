package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The newer editors' name of {@link WorkbenchEditorOpener#selectElement}.
 */
public final class fj {

	private fj() {
	}

	/**
	 * Shows the element in the Properties view.
	 */
	public static void i(OMAbstractModelElement element) {
		WorkbenchEditorOpener.selectElement((AbstractModelElement) element);
	}
}

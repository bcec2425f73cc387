package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.Model;

/**
 * What one kind of model export adds to the exported classes; the plain export adds nothing.
 */
public class ExportSpecificData {

	/** Whether the data is to be added to the export of the model. */
	public boolean appliesTo(Model model) {
		return false;
	}
}

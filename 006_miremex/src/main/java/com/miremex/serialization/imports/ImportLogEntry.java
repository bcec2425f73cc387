/*
 * Log record for import messages that hands model, severity, optional element and message to
 * LogEntryBase; the three-argument form leaves the element null, and the copy form reuses another
 * entry's severity, element and message under a new model.
 */
package com.miremex.serialization.imports;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.LogEntryBase;
import com.miremex.ui.Severity;

public class ImportLogEntry extends LogEntryBase {
	public ImportLogEntry(OMModel model, Severity severity, OMAbstractModelElement element, String message) {
		super(model, severity, element, message);
	}

	public ImportLogEntry(OMModel model, Severity severity, String message) {
		this(model, severity, null, message);
	}

	public ImportLogEntry(OMModel model, ImportLogEntry toCopy) {
		this(model, toCopy.severity, toCopy.element, toCopy.message);
	}
}

/*
 * Receives import diagnostics, either as a ready ImportLogEntry or as a severity, an optional
 * model element, a message pattern and its arguments.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.serialization.imports.ImportLogEntry;

public interface ImportLogger {

	public abstract void log(ImportLogEntry entry);

	public abstract void log(Severity severity, OMAbstractModelElement element, String pattern, Object...args);

	public abstract void log(Severity severity, String pattern, Object...args);

}

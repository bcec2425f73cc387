package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.serialization.imports.ImportLogEntry;

/**
 * Drops every entry: the logger LegacyModelConverter uses when it is given none.
 */
class SilentImportLogger implements ImportLogger {
	@Override
	public void log(ImportLogEntry entry) {
	}

	@Override
	public void log(Severity severity, OMAbstractModelElement element, String pattern, Object... args) {
	}

	@Override
	public void log(Severity severity, String pattern, Object... args) {
	}
}

package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.serialization.imports.ImportLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the entries of one import, in the order they are logged. Entries made before the model
 * exists carry no model.
 */
public class ImportLogList implements ImportLogger {
	private final List<ImportLogEntry> entries = new ArrayList<>();

	@Override
	public void log(ImportLogEntry entry) {
		entries.add(entry);
	}

	@Override
	public void log(Severity severity, OMAbstractModelElement element, String pattern, Object... args) {
		entries.add(new ImportLogEntry(element != null ? element.getModel() : null, severity, element, String.format(pattern, args)));
	}

	@Override
	public void log(Severity severity, String pattern, Object... args) {
		log(severity, null, pattern, args);
	}

	public List<ImportLogEntry> getEntries() {
		return Collections.unmodifiableList(entries);
	}

	public void clear() {
		entries.clear();
	}
}

package com.miremex.ui;

import com.miremex.database.DatabaseImportSettings;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The tables imported in the wizard, one to choose; the choice (null for none) is handed on.
 */
public class ImportedTablesViewer extends Composite {

	private final List<Map.Entry<AbstractDatabaseTable, DatabaseImportSettings>> entries;
	private final org.eclipse.swt.widgets.List list;

	public ImportedTablesViewer(Composite parent, Map<AbstractDatabaseTable, DatabaseImportSettings> tables,
			Consumer<Map.Entry<AbstractDatabaseTable, DatabaseImportSettings>> onChoice) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		entries = new ArrayList<>(tables.entrySet());
		list = new org.eclipse.swt.widgets.List(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		entries.forEach(e -> list.add(e.getKey().getName()));
		list.addListener(SWT.Selection, e -> onChoice.accept(getSelectedEntry()));
	}

	/** The chosen table with its import settings, null for none. */
	public Map.Entry<AbstractDatabaseTable, DatabaseImportSettings> getSelectedEntry() {
		int index = list.getSelectionIndex();
		return index < 0 ? null : entries.get(index);
	}
}

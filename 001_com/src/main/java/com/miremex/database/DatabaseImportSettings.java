package com.miremex.database;

import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tables of an external database to import: each as the model table it becomes, with how it
 * is imported, in the order the database lists them.
 */
public class DatabaseImportSettings {

	private final Map<DatabaseTable, TableImportSettings> tableSettings = new LinkedHashMap<>();

	public Map<DatabaseTable, TableImportSettings> getTableSettings() {
		return tableSettings;
	}
}

package com.miremex.database;

import com.miremex.objectmodel.elements.database.DatabaseTable;

/**
 * How one table of an external database is imported: the table it is read from, the name it gets
 * in the model (null: its own), whether it is imported again before each run, and what becomes of
 * a model table of that name.
 */
public class TableImportSettings {

	private final String externalTableName;
	private boolean autoImport;
	private String finalName;
	private TableConflictPolicy conflictPolicy = TableConflictPolicy.OVERWRITE_TABLE;
	private DatabaseTable conflictingTable;

	public TableImportSettings(String externalTableName, boolean autoImport) {
		this.externalTableName = externalTableName;
		this.autoImport = autoImport;
	}

	public String getExternalTableName() {
		return externalTableName;
	}

	public boolean isAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean autoImport) {
		this.autoImport = autoImport;
	}

	public String getFinalName() {
		return finalName;
	}

	public void setFinalName(String finalName) {
		this.finalName = finalName;
	}

	public TableConflictPolicy getConflictPolicy() {
		return conflictPolicy;
	}

	public void setConflictPolicy(TableConflictPolicy conflictPolicy) {
		this.conflictPolicy = conflictPolicy;
	}

	public DatabaseTable getConflictingTable() {
		return conflictingTable;
	}

	public void setConflictingTable(DatabaseTable conflictingTable) {
		this.conflictingTable = conflictingTable;
	}
}

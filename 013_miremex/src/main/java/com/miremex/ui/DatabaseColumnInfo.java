/*
 * Collects a flat record (table name, column name, column type) for the columns of a database
 * model's tables whose type needs extra runtime description: option-list columns and code columns.
 * collectFromDatabase walks getTables() and then each table's columns, in the order the model
 * returns them. It builds each record through the two static factories. Only the option-list
 * factory fills the option list name; code columns leave it null. Records are immutable once
 * built.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseColumnInfo {

	private final DatabaseColumnTypeEnum type;
	private final String tableName;
	private final String columnName;
	/**
	 * Full name of the referenced option list, or null for code columns; the descriptor generator
	 * writes a null literal in that case.
	 */
	private final String optionListName;
	
	public static List<DatabaseColumnInfo> collectFromDatabase(OMMireMexDatabase database) {
		List<DatabaseColumnInfo> result = new ArrayList<>();
		for(OMDatabaseTable table : database.getTables()) {
			for(OMDatabaseColumn column : table.getColumns()) {
				IDatabaseColumnType type = column.getType();
				// Only OPTIONS_LIST and CODE columns produce an entry and every other type is
				// skipped, so a database without such columns yields an empty list.
				switch(type.getType()) {
					case OPTIONS_LIST:
						// The cast relies on any column reporting OPTIONS_LIST being a
						// DatabaseColumnTypeOptionsList; any other implementation would throw
						// ClassCastException here.
						DatabaseColumnTypeOptionsList optionsList = (DatabaseColumnTypeOptionsList) type;
						result.add(DatabaseColumnInfo.ofOptionsList(table.getName(), column.getName(), optionsList.getOptionListRef().getFullName()));
						break;
						
					case CODE:
						result.add(DatabaseColumnInfo.ofCode(table.getName(), column.getName()));
						break;
					default:
						break;
				}
			}
		}
		return result;
	}

	public static DatabaseColumnInfo ofOptionsList(String tableName, String columnName, String optionListName) {
		return new DatabaseColumnInfo(DatabaseColumnTypeEnum.OPTIONS_LIST, tableName, columnName, optionListName);
	}
	
	public static DatabaseColumnInfo ofCode(String tableName, String columnName) {
		return new DatabaseColumnInfo(DatabaseColumnTypeEnum.CODE, tableName, columnName, null);
	}
	
	public DatabaseColumnInfo(DatabaseColumnTypeEnum type, String tableName, String columnName,
			String optionListName) {
		super();
		this.type = type;
		this.tableName = tableName;
		this.columnName = columnName;
		this.optionListName = optionListName;
	}

	public DatabaseColumnTypeEnum getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOptionListName() {
		return optionListName;
	}
}

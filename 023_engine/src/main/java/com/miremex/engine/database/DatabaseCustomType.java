/*
 * Describes a special column by naming its table, column and category: option-list columns also
 * carry a reference, while code columns carry none. The two factory methods build these two kinds,
 * and toCodeString renders an instance as Java source that would recreate it.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class DatabaseCustomType {

	private final DatabaseColumnTypeEnum category;
	
	private final String tableName;
	private final String columnName;
	
	private final String reference;
	
	public DatabaseCustomType(DatabaseColumnTypeEnum category, String tableName, String columnName, String reference) {
		this.category = category;
		this.tableName = tableName;
		this.columnName = columnName;
		this.reference = reference;
	}
	
	/**
	 * Only OPTIONS_LIST counts as an enum; CODE and any other category return false.
	 */
	public boolean isEnum(){
		return category == DatabaseColumnTypeEnum.OPTIONS_LIST;
	}

	public DatabaseColumnTypeEnum getCategory() {
		return category;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getReference() {
		return reference;
	}
	
	public static DatabaseCustomType createEnum(String tableName, String columnName, String reference){
		return new DatabaseCustomType(DatabaseColumnTypeEnum.OPTIONS_LIST, tableName, columnName, reference);
	}
	
	public static DatabaseCustomType createCode(String tableName, String columnName){
		return new DatabaseCustomType(DatabaseColumnTypeEnum.CODE, tableName, columnName, null);
	}
	
	/**
	 * Example: createCode("t", "c") renders as new DatabaseCustomType(DatabaseColumnTypeEnum.CODE,
	 * "t", "c", null).
	 */
	public String toCodeString(){
		StringBuilder builder = new StringBuilder();
		builder.append("new ");
		builder.append(getClass().getSimpleName());
		builder.append("(");
		builder.append(DatabaseColumnTypeEnum.class.getSimpleName());
		builder.append(".");
		builder.append(category.name());
		builder.append(", \"");
		builder.append(tableName);
		builder.append("\", \"");
		builder.append(columnName);
		builder.append("\", ");
		// Quotes wrap the reference only when it is non-null, so a null reference prints as the
		// bare null literal.
		if (reference!=null)
			builder.append("\"");
		builder.append(reference);
		if (reference!=null)
			builder.append("\"");
		builder.append(")");
		return builder.toString();
	}
	
}

/*
 * Settings for reading a database table as a key-to-value map: the names and types of its key and
 * value columns, added to the database code and table name kept by AbstractTableStatementElement.
 * Each pair of accessors only stores and returns its string, with no checks.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * A table of a database read as a map from its key column to its value column.
 */
public class KeyValueTable extends AbstractTableStatementElement implements OMKeyValueTable {
    private String keyColumnName;
    /**
     * Column types are kept as free text and are not validated.
     */
    private String keyColumnType;
    private String valueColumnName;
    private String valueColumnType;
    @Override public String getKeyColumnName() { return keyColumnName; }
    @Override public void setKeyColumnName(String keyColumnName) { this.keyColumnName = keyColumnName; }
    @Override public String getKeyColumnType() { return keyColumnType; }
    @Override public void setKeyColumnType(String keyColumnType) { this.keyColumnType = keyColumnType; }
    @Override public String getValueColumnName() { return valueColumnName; }
    @Override public void setValueColumnName(String valueColumnName) { this.valueColumnName = valueColumnName; }
    @Override public String getValueColumnType() { return valueColumnType; }
    @Override public void setValueColumnType(String valueColumnType) { this.valueColumnType = valueColumnType; }
}

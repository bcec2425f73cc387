package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An element working on a table of a database: a query, key-value table, insert or update.
 */
public abstract class AbstractTableStatementElement extends AbstractGraphicalElement implements OMTableStatementElement {
    private String databaseCode;
    private String tableName;
    /** @return the code of the database the element works on, or null for the model database */
    @Override public String getDatabaseCode() { return databaseCode; }
    @Override public void setDatabaseCode(String databaseCode) { this.databaseCode = databaseCode; }
    @Override public String getTableName() { return tableName; }
    @Override public void setTableName(String tableName) { this.tableName = tableName; }
}

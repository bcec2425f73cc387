/*
 * Immutable holder for the parts of a SELECT query (column list, table name, WHERE and ORDER BY
 * text) used when records are loaded; the editor passes "*" and nulls to load a whole table.
 */
package com.miremex.views.database.editor;

public class QueryProperties implements IQueryProperties {
    private final String columnList;
    private final String tableName;
    private final String where;
    private final String orderBy;

    public QueryProperties(String columnList, String tableName, String where, String orderBy) {
        this.columnList = columnList;
        this.tableName = tableName;
        this.where = where;
        this.orderBy = orderBy;
    }

    public String getColumnList() {
        return columnList;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}

/*
 * Immutable holder of a query's column list, table name, where clause and order-by clause, all set
 * once in the constructor and returned unchanged through the IQueryProperties getters, with no
 * checking.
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

    @Override
    public String getColumnList() {
        return columnList;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getWhere() {
        return where;
    }

    @Override
    public String getOrderBy() {
        return orderBy;
    }
}

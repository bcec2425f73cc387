package com.miremex.views.database.editor;

/**
 * The parts of a SELECT query of the table editor: column list, table name, and the WHERE and
 * ORDER BY parts (null for none).
 */
public interface IQueryProperties {

    String getColumnList();

    String getTableName();

    String getWhere();

    String getOrderBy();
}

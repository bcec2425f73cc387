package com.miremex.objectmodel.elements.database;

/**
 * A database column type given by its SQL type definition.
 */
public class DatabaseColumnTypeSQL implements IDatabaseColumnType {

    private final String sqlType;

    public DatabaseColumnTypeSQL(String sqlType) {
        this.sqlType = sqlType;
    }

    @Override
    public DatabaseColumnTypeEnum getType() {
        return DatabaseColumnTypeEnum.SQL;
    }

    @Override
    public String getSQLType() {
        return sqlType;
    }
}

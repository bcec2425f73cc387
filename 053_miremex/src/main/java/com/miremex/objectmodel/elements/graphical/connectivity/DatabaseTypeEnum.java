package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * Values of the database type setting of model elements.
 */
public enum DatabaseTypeEnum {
    EXCEL_ACCESS,
    MS_SQL_SERVER,
    POSTGRESQL,
    ORACLE,
    MARIADB,
    OTHER

}

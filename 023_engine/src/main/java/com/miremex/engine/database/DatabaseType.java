package com.miremex.engine.database;

/**
 * Describes type of database engine
 */
public enum DatabaseType {
    /**
     * MS Excel
     */
    EXCEL("com.googlecode.sqlsheet.Driver"),
    /**
     * MS Access
     */
    ACCESS("net.ucanaccess.jdbc.UcanaccessDriver"),
    /**
     * Microsoft SQL Server
     */
    MSSQL("net.sourceforge.jtds.jdbc.Driver"),
    /**
     * Third-party driver
     */
    CUSTOM(null);

    /**
     * The JDBC driver class name used by default for this engine. It is null for CUSTOM.
     */
    public String getDefaultDriverName() {
        return driverName;
    }

    private final String driverName;

    DatabaseType(String drvName) {
        driverName = drvName;
    }
}

/*
 * Lists the kinds of custom SQL query processing, each paired with a fixed text label that getText
 * returns.
 */
package com.miremex.engine.connectivity;

public enum CustomSQLQueryProcessingEnum {

    MS_ACCESS("Microsoft Access"),
    MYSQL("mysql"),
    MARIADB("mariadb"),
    ORACLE("oracle"),
    POSTGRESQL("postgresql"),
    /**
     * NONE stores a null label, so getText returns null for it.
     */
    NONE(null);

    private final String text;

    CustomSQLQueryProcessingEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package com.miremex.ui;

/**
 * How the new database table wizard makes its table(s).
 */
public enum ImportMode {
    EMPTY_TABLE,
    IMPORT_TABLES,
    FROM_EXCEL_CLIPBOARD
}

package com.miremex.components.table;

/**
 * The editor a table column opens on its cells.
 */
public enum CellEditorTypeEnum {
    /** a text field; the typed text goes through the column's string-to-value converter */
    TEXT
}

package com.miremex.views.database.editor.filter;

/**
 * How a column filter selects rows: all of them, none, only the specified values, or all but the
 * specified values.
 */
public enum FilterTypeEnum {
    ALL,
    NONE,
    ONLY_SPECIFIED,
    ALL_EXCEPT_SPECIFIED
}

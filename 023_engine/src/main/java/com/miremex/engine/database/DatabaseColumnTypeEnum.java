package com.miremex.engine.database;

/**
 * The kind of a model database column as the generated code declares it (see
 * {@link DatabaseCustomType}): a plain SQL type, a column holding the names of an option list, or
 * a column holding code.
 */
public enum DatabaseColumnTypeEnum {
	SQL,
	OPTIONS_LIST,
	CODE
}

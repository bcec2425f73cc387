package com.miremex.ui;

/**
 * Where the agents the new agent wizard makes take their parameter values from.
 */
public enum DatabaseChoice {
	DO_NOT_USE_DATABASE_TABLE,
	USE_EXISTING_TABLE,
	USE_IMPORTED_TABLE
}

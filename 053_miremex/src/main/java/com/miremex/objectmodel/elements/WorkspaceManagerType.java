package com.miremex.objectmodel.elements;

/**
 * The kinds of manager the workspace holds, one manager of each.
 */
public enum WorkspaceManagerType {
	UI,
	DATABASE,
	GENERIC_PARAM,
	LIBRARY_RESTRICTION
}

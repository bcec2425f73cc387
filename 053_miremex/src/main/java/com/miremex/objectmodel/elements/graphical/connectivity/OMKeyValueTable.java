/*
 * Table statement element that describes a key column and a value column, each by a name and a
 * type; all four are plain strings, with a getter and setter apiece.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMKeyValueTable extends IEngineClassPresenter, OMTableStatementElement {
	String getKeyColumnName();

	void setKeyColumnName(String value);

	String getKeyColumnType();

	void setKeyColumnType(String value);

	String getValueColumnName();

	void setValueColumnName(String value);

	String getValueColumnType();

	void setValueColumnType(String value);
}

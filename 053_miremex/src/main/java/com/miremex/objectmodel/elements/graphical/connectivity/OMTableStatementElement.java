/*
 * Shared base of OMInsert, OMKeyValueTable, OMQuery and OMUpdate, giving a graphical element a
 * database code and a table name, both strings.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

public interface OMTableStatementElement extends IEngineClassPresenter, OMAbstractGraphicalElement {
	String getDatabaseCode();
	void setDatabaseCode(String value);

	String getTableName();
	void setTableName(String value);
}

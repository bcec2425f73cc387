/*
 * Table statement element that is also an IContainer; it names a key column and returns its
 * OMMappingTable list without offering a setter.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.IContainer;

import java.util.List;

public interface OMUpdate extends IEngineClassPresenter, IContainer, OMTableStatementElement {
	String getKeyColumn();
	void setKeyColumn(String keyColumn);

	List<OMMappingTable> getMappingTables();
}

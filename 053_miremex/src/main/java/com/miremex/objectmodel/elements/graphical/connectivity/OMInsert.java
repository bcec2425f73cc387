/*
 * Table statement element that adds a list of string pairs as its mapping, with getter and setter.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;

import java.util.List;

import org.javatuples.Pair;

public interface OMInsert extends IEngineClassPresenter, OMTableStatementElement {
	List<Pair<String, String>> getMappingList();
	void setMappingList(List<Pair<String, String>> mappingList);
}

/*
 * Model element marked NotEngineClass and IAMEWithoutId that holds one key value string and a list
 * of string pairs; OMUpdate exposes a list of these through getMappingTables.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.IAMEWithoutId;

import java.util.List;

import org.javatuples.Pair;

public interface OMMappingTable extends NotEngineClass, OMAbstractModelElement, IAMEWithoutId {
	String getKeyValue();
	void setKeyValue(String keyValue);

	List<Pair<String, String>> getMappingList();
	void setMappingList(List<Pair<String, String>> mappingList);
}

/*
 * Table statement element for a query with three groups of settings: a query type (TABLE or SQL)
 * next to an SQL statement string; a mapping type (ACTIVE_OBJECT or COLLECTION) next to references
 * to a collection variable and an embedded object; and two flags, one for mapping and one for
 * execute on startup, next to a mapping list of string pairs.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.List;

import org.javatuples.Pair;

public interface OMQuery extends IEngineClassPresenter, OMTableStatementElement {
	/**
	 * The reference is typed to OMCollectionVariable, so only that kind of item can be referenced
	 * here.
	 */
	OMItemReference<OMCollectionVariable> getCollectionReference();
	void setCollectionReference(OMItemReference<OMCollectionVariable> value);

	OMItemReference<OMEmbeddedObject> getEmbeddedObjectReference();
	void setEmbeddedObjectReference(OMItemReference<OMEmbeddedObject> value);

	boolean isExecuteOnStartup();
	void setExecuteOnStartup(boolean executeOnStartup);

	boolean isMapping();
	void setMapping(boolean mapping);

	List<Pair<String, String>> getMappingList();
	void setMappingList(List<Pair<String, String>> mappingList);

	QueryMappingTypeEnum getMappingType();
	void setMappingType(QueryMappingTypeEnum mappingType);

	QueryTypeEnum getQueryType();
	void setQueryType(QueryTypeEnum queryType);

	String getSqlStatement();
	void setSqlStatement(String sqlStatement);
}

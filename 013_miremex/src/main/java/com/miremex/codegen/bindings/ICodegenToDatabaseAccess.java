/*
 * Declares the database services that code generation needs: whether a model uses a database, a
 * query's internal text, and SQL that creates a table.
 */
package com.miremex.codegen.bindings;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;

public interface ICodegenToDatabaseAccess {

	boolean isDatabaseUsed(OMModel omModel);

	String generateInternalQueryText(OMDatabaseTableQuery query);

	String getSqlForTableCreation(OMAbstractDatabaseTable<?> table);

}

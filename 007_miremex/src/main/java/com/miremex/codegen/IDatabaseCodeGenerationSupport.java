/*
 * Contract for turning a database query value into two string forms: SQL text and a QueryDSL
 * string.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

public interface IDatabaseCodeGenerationSupport {
  
  String getSqlString(OMDatabaseQueryCodeValue query);

  String getQueryDSLString(OMDatabaseQueryCodeValue query);
  
}

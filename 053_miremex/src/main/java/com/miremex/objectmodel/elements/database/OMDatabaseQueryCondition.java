package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A condition of a database query.
 */
public interface OMDatabaseQueryCondition extends OMAbstractModelElement {

    ICodeValue getValue();
}

package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * A value read from a column of the table of the context.
 */
public interface OMDatabaseContextTableColumnCodeValue extends IAMECodeValue {

    IReference<?> getColumnReference();
}

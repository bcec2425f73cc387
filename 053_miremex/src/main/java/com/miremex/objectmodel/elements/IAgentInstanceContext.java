package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * An element in whose code an agent instance is at hand, possibly with a database table record
 * it was made from.
 */
public interface IAgentInstanceContext {

    /**
     * @return the database table whose record the agent comes from, or null
     */
    IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();
}

package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A database column type given by an option list.
 */
public interface OMDatabaseColumnTypeOptionsList extends IDatabaseColumnType {

    /**
     * @return the reference to the option list whose options the column holds
     */
    OMClassReference<OMOptionsList> getOptionListRef();
}

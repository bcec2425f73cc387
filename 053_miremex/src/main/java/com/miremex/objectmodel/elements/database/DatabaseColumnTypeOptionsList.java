package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A database column type given by an option list. The column stores the option's name as text (the engine reads the
 * column's string path as the list's enum).
 */
public class DatabaseColumnTypeOptionsList implements OMDatabaseColumnTypeOptionsList {

    private final OMClassReference<OMOptionsList> optionListRef;

    public DatabaseColumnTypeOptionsList(OMClassReference<OMOptionsList> optionListRef) {
        this.optionListRef = optionListRef;
    }

    @Override
    public DatabaseColumnTypeEnum getType() {
        return DatabaseColumnTypeEnum.OPTIONS_LIST;
    }

    @Override
    public String getSQLType() {
        return "VARCHAR(255)"; //$NON-NLS-1$
    }

    @Override
    public OMClassReference<OMOptionsList> getOptionListRef() {
        return optionListRef;
    }
}

/*
 * Declares what a user-defined distribution exposes: its type and definition type, and whether its
 * values are integers. It also exposes an options list with per-option values, and four database
 * table queries, one each for frequency, sample, ranges and option data.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import java.util.List;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A probability distribution defined by the user.
 */
public interface OMCustomDistribution extends OMAbstractGraphicalElement, IEngineClassPresenter {

    /**
     * This is the only setting declared here that has a setter; all the others are read-only
     * through this interface.
     */
    boolean isStaticModificator();

    void setStaticModificator(boolean staticModificator);

    CustomDistributionTypeEnum getType();
    CustomDistributionDefinitionTypeEnum getDefinitionType();
    OMOptionsList getOptionsList();
    List<? extends OMCustomDistributionOptionValue> getOptionValues();
    boolean isIntegerValues();
    OMDatabaseTableQuery getFrequencyQuery();
    OMDatabaseTableQuery getSampleQuery();
    OMDatabaseTableQuery getRangesQuery();
    OMDatabaseTableQuery getOptionQuery();
}

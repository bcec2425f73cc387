package com.miremex.objectmodel.support.indication;

import java.util.List;

/**
 * Something problems can be found in: a model element, the workspace.
 */
public interface IIndicatable {

    /**
     * @param deep whether to add the indicators of the elements inside this one
     * @return the problems found
     */
    List<Indicator> getIndicators(boolean deep);
}

package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An element that may stand for several copies (a population of agents, replicated shapes).
 */
public interface IReplicatable {

    boolean isReplicatedFlag();

    /**
     * @return the code giving the number of copies
     */
    ICodeValue getReplicationCode();
}

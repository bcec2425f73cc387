package com.miremex.objectmodel.elements.agents;

/**
 * The space settings of an agent type: the kind of space its agents live in.
 */
public interface OMEnvironmentProperties {

    SpaceTypeEnum getSpaceType();

    void setSpaceType(SpaceTypeEnum spaceType);

    /**
     * @return the kind of network the agents are connected in
     */
    NetworkTypeEnum getNetworkType();

    /**
     * @return how the agents are laid out in the space when the model starts
     */
    LayoutTypeEnum getLayoutType();
}

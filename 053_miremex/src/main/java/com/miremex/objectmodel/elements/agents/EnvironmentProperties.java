package com.miremex.objectmodel.elements.agents;

/**
 * The space settings of an agent type; a continuous space unless set otherwise.
 */
public class EnvironmentProperties implements OMEnvironmentProperties {

    private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;
    private NetworkTypeEnum networkType = NetworkTypeEnum.USER_DEF;

    @Override
    public SpaceTypeEnum getSpaceType() {
        return spaceType;
    }

    @Override
    public void setSpaceType(SpaceTypeEnum spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public NetworkTypeEnum getNetworkType() {
        return networkType;
    }

    private LayoutTypeEnum layoutType = LayoutTypeEnum.USER_DEF;
    @Override public LayoutTypeEnum getLayoutType() { return layoutType; }
    public void setLayoutType(LayoutTypeEnum layoutType) { this.layoutType = layoutType; }
}

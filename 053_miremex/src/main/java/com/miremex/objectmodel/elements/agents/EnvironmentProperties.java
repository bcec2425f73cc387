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

    public void setNetworkType(NetworkTypeEnum networkType) {
        this.networkType = networkType;
    }

    private LayoutTypeEnum layoutType = LayoutTypeEnum.USER_DEF;
    @Override public LayoutTypeEnum getLayoutType() { return layoutType; }
    public void setLayoutType(LayoutTypeEnum layoutType) { this.layoutType = layoutType; }
    private boolean layoutTypeApplyOnStartup;
    /** @return whether the layout is applied when the model starts */
    public boolean isLayoutTypeApplyOnStartup() { return layoutTypeApplyOnStartup; }
    public void setLayoutTypeApplyOnStartup(boolean layoutTypeApplyOnStartup) { this.layoutTypeApplyOnStartup = layoutTypeApplyOnStartup; }
    private NeigborhoodTypeEnum neigborhoodType = NeigborhoodTypeEnum.MOORE;
    /** @return the neighbours of a cell of a discrete space */
    public NeigborhoodTypeEnum getNeigborhoodType() { return neigborhoodType; }
    public void setNeigborhoodType(NeigborhoodTypeEnum neigborhoodType) { this.neigborhoodType = neigborhoodType; }

    // the space's sizes, the discrete space's cells and the network's parameters, as code
    private String widthCode = "";
    private String heightCode = "";
    private String columnsCountCode = "";
    private String rowsCountCode = "";
    private String connectionsPerAgentCode = "";
    private String connectionsRangeCode = "";
    private String neighborLinkFractionCode = "";
    private String mCode = "";
    public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    public String getColumnsCountCode() { return columnsCountCode; }
    public void setColumnsCountCode(String columnsCountCode) { this.columnsCountCode = columnsCountCode; }
    public String getRowsCountCode() { return rowsCountCode; }
    public void setRowsCountCode(String rowsCountCode) { this.rowsCountCode = rowsCountCode; }
    /** @return the connections of each agent of a random, ring lattice or small world network */
    public String getConnectionsPerAgentCode() { return connectionsPerAgentCode; }
    public void setConnectionsPerAgentCode(String connectionsPerAgentCode) { this.connectionsPerAgentCode = connectionsPerAgentCode; }
    /** @return the distance within which agents of a distance based network are connected */
    public String getConnectionsRangeCode() { return connectionsRangeCode; }
    public void setConnectionsRangeCode(String connectionsRangeCode) { this.connectionsRangeCode = connectionsRangeCode; }
    /** @return the part of a small world network's links that join neighbours */
    public String getNeighborLinkFractionCode() { return neighborLinkFractionCode; }
    public void setNeighborLinkFractionCode(String neighborLinkFractionCode) { this.neighborLinkFractionCode = neighborLinkFractionCode; }
    /** @return the links each new agent of a scale free network makes */
    public String getMCode() { return mCode; }
    public void setMCode(String mCode) { this.mCode = mCode; }
}

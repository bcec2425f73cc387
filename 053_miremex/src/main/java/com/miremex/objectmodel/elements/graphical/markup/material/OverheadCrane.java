package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * An overhead crane: bridges moving along a runway, each with a trolley.
 */
public class OverheadCrane extends Crane implements OMOverheadCrane {
    private Integer trolleyColor;
    private String trolleyColorCode;
    private IUnitValue<Double, LengthUnits> bridgeSafetyGap;
    private IUnitValue<Double, LengthUnits> bridgeWidth;
    private IUnitValue<Double, LengthUnits> runwayLength;
    private final List<OMOverheadCraneBridge> bridges = new ArrayList<>();
    public Integer getTrolleyColor() { return trolleyColor; }
    public void setTrolleyColor(Integer trolleyColor) { this.trolleyColor = trolleyColor; }
    @Override public String getTrolleyColorCode() { return trolleyColorCode; }
    public void setTrolleyColorCode(String trolleyColorCode) { this.trolleyColorCode = trolleyColorCode; }
    @Override public IUnitValue<Double, LengthUnits> getBridgeSafetyGap() { return bridgeSafetyGap; }
    public void setBridgeSafetyGap(IUnitValue<Double, LengthUnits> bridgeSafetyGap) { this.bridgeSafetyGap = bridgeSafetyGap; }
    @Override public IUnitValue<Double, LengthUnits> getBridgeWidth() { return bridgeWidth; }
    public void setBridgeWidth(IUnitValue<Double, LengthUnits> bridgeWidth) { this.bridgeWidth = bridgeWidth; }
    @Override public IUnitValue<Double, LengthUnits> getRunwayLength() { return runwayLength; }
    public void setRunwayLength(IUnitValue<Double, LengthUnits> runwayLength) { this.runwayLength = runwayLength; }
    @Override public List<OMOverheadCraneBridge> getBridges() { return bridges; }
    @Override public int getNumberOfBridges() { return bridges.size(); }
}

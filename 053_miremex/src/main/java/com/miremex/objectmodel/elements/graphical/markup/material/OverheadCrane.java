/*
 * Keeps an overhead crane's body and trolley colours, its bridge and runway dimensions, and its
 * bridges as plain state. Each colour is held twice, as a nullable ARGB integer and as a code
 * string marked as a code field. The getters return each field unchanged, and nothing ties the two
 * forms together. The bridges list is owned here and reached only through getBridges, and the
 * bridge count is read from that list rather than stored.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An overhead crane: bridges moving along a runway, each with a trolley. It is not a {@link Crane}:
 * the writers treat the two apart (an overhead crane has a trolley where a crane has a cabin).
 */
public class OverheadCrane extends AbstractMarkup implements OMOverheadCrane {
    /**
     * OMOverheadCrane declares only the code colours, so the integer colours have no interface
     * getter there; this also holds for trolleyColor.
     */
    private Integer color;
    @CodeField
    @Property("Color Code")
    private String colorCode;
    private Integer trolleyColor;
    @CodeField
    @Property("Trolley Color Code")
    private String trolleyColorCode;
    private IUnitValue<Double, LengthUnits> bridgeSafetyGap;
    private IUnitValue<Double, LengthUnits> bridgeWidth;
    private IUnitValue<Double, LengthUnits> runwayLength;
    /**
     * Final, with no setter: bridges are added and removed through the list that getBridges
     * returns.
     */
    private final List<OMOverheadCraneBridge> bridges = new ArrayList<>();
    public Integer getColor() { return color; }
    public void setColor(Integer color) { this.color = color; }
    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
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
    /**
     * Counted from the list on every call, so it follows each add or remove; for example, adding
     * two bridges gives 2.
     */
    @Override public int getNumberOfBridges() { return bridges.size(); }
}

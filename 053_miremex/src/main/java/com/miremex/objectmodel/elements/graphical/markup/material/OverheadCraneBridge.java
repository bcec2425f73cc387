/*
 * Holds one bridge's colour, both as a nullable ARGB integer and as a code string, along with its
 * parking position, each read and written through plain accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A bridge of an overhead crane.
 */
public class OverheadCraneBridge extends AbstractMarkup implements OMOverheadCraneBridge {
    /**
     * OMOverheadCraneBridge declares only the code colour and the parking position, so this
     * integer colour is reached through this class alone.
     */
    private Integer color;
    @CodeField
    @Property("Color Code")
    private String colorCode;
    private IUnitValue<Double, LengthUnits> parkingPosition;
    public Integer getColor() { return color; }
    public void setColor(Integer color) { this.color = color; }
    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    /** @return where along the runway the bridge parks */
    @Override public IUnitValue<Double, LengthUnits> getParkingPosition() { return parkingPosition; }
    /**
     * Stores the value as given, with no check against the crane's runway length.
     */
    public void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition) { this.parkingPosition = parkingPosition; }
}

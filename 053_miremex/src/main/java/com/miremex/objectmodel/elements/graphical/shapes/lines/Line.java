package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

/**
 * A line.
 */
public class Line extends AbstractShape implements OMLine {

    private ICodeValue lineColorCode;

    @Override
    public ICodeValue getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(ICodeValue lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    private double dX;
    @Override public double getDX() { return dX; }
    public void setDX(double dX) { this.dX = dX; }
    private double dY;
    @Override public double getDY() { return dY; }
    public void setDY(double dY) { this.dY = dY; }
}

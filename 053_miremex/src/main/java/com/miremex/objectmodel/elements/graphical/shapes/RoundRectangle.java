package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A rectangle with rounded corners.
 */
public class RoundRectangle extends AbstractShape implements OMRoundRectangle {

    private ICodeValue lineColorCode;
    private ICodeValue fillColorCode;

    @Override
    public ICodeValue getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(ICodeValue lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public ICodeValue getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(ICodeValue fillColorCode) {
        this.fillColorCode = fillColorCode;
    }
}

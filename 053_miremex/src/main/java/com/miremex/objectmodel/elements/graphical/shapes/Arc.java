package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An arc.
 */
public class Arc extends AbstractShape implements OMArc {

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

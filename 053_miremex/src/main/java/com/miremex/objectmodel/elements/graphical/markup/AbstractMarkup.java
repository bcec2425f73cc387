package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;

/**
 * A space markup element: it may be an obstacle, stands at a height and may show an inspection
 * window at run time.
 */
public abstract class AbstractMarkup extends AbstractAnimationLayerElement implements OMAbstractMarkup {

    private boolean obstacle;
    private double z;
    private OMInspectionWindow inspectionWindow;

    @Override
    public boolean isObstacle() {
        return obstacle;
    }

    @Override
    public void setObstacle(boolean obstacle) {
        this.obstacle = obstacle;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public OMInspectionWindow getInspectionWindow() {
        return inspectionWindow;
    }

    public void setInspectionWindow(OMInspectionWindow inspectionWindow) {
        this.inspectionWindow = inspectionWindow;
    }
}

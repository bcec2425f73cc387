package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.ui.ModelCodegenUtils;

/**
 * An element drawn on the presentation layer of an agent type.
 */
public abstract class AbstractAnimationLayerElement extends AbstractGraphicalElement implements OMAbstractAnimationLayerElement {

    private boolean lock;

    @Override
    public boolean isLock() {
        return lock;
    }

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    private boolean embeddedIcon;
    @Override public boolean isEmbeddedIcon() { return embeddedIcon; }
    public void setEmbeddedIcon(boolean embeddedIcon) { this.embeddedIcon = embeddedIcon; }
    private ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
    @Override public ShapeDrawModeEnum getDrawMode() { return drawMode; }
    public void setDrawMode(ShapeDrawModeEnum drawMode) { this.drawMode = drawMode; }

    /** @return the name of the engine class generated code creates for the element */
    public String getEngineShapeClassName() {
        return ModelCodegenUtils.getShapeClassName(this);
    }
}

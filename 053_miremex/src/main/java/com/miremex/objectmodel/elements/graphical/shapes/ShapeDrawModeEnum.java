package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the shape draw mode setting of model elements.
 */
public enum ShapeDrawModeEnum {
    SHAPE_DRAW_2D3D,
    SHAPE_DRAW_2D,
    SHAPE_DRAW_3D;

    /** True when shapes of this mode appear in the 3D scene. */
    public boolean isShowIn3D() {
        return this != SHAPE_DRAW_2D;
    }
}

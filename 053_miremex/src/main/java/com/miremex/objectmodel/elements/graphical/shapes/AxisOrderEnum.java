package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the axis order setting of model elements.
 */
public enum AxisOrderEnum {
    YZX_AXIS_ORDER,
    XYZ_AXIS_ORDER,
    ZXY_AXIS_ORDER
}

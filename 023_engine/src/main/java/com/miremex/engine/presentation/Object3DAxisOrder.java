package com.miremex.engine.presentation;

/**
 * Which axes of a 3D object's file map to the x, y and z of the scene.
 */
public enum Object3DAxisOrder {
    OBJECT_3D_XYZ_AXIS_ORDER,
    OBJECT_3D_YZX_AXIS_ORDER,
    OBJECT_3D_ZXY_AXIS_ORDER
}

/*
 * Directional light aimed by two angles stored as floats. A change to angleZ raises the position
 * flag and is exported as a position at the origin with rotation angleZ. A change to angleX raises
 * the rotation flag and is exported as "3d-rot" with angleX and a zero second component. Color and
 * global changes go through the base class.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.SVGAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

/**
 * Directional light. The direction is set by two angles: angleX and angleZ (in radians).
 */
public class Light3DDirectional extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    /**
     * Floats, so setters compare after narrowing, and a new value that rounds to the same float is
     * ignored.
     */
    private float angleZ;
    private float angleX;

    /**
     * @param angleXRad  angle X in radians
     * @param angleZRad  angle Z in radians
     */
    public Light3DDirectional(boolean in2d, double angleXRad, double angleZRad, Color diffuseColor, Color specularColor, Color ambientColor, boolean global) {
        super(in2d, diffuseColor, specularColor, ambientColor, global);
        this.angleX = (float) angleXRad;
        this.angleZ = (float) angleZRad;
    }

    public float getAngleZ() {
        return angleZ;
    }

    public void setAngleZ(double angleZRad) {
        if ((float) angleZRad == angleZ) {
            return;
        }

        this.angleZ = (float) angleZRad;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_POSITION);
    }

    public float getAngleX() {
        return angleX;
    }

    public void setAngleX(double angleXRad) {
        if ((float) angleXRad == angleX) {
            return;
        }

        this.angleX = (float) angleXRad;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_ROTATION);
    }

    public final Light3DDirectional clone() {
        return (Light3DDirectional) super.clone();
    }

    @Override
    protected void collectSVGProperties(List<String> names, List<String> values, boolean forceUpdate) {
        super.collectSVGProperties(names, values, forceUpdate);

        if (hasFlag(SVGAttributes.FLAG_POSITION)) {
            // The light has no location, so x and y are always sent as 0.
            SVGAttributes.addPositionAndRotation(names, values, (double) 0, (double) 0, getAngleZ());
        }

        if (hasFlag(SVGAttributes.FLAG_ROTATION)) {
            SVGAttributes.addAttribute(names, values, "3d-rot", SharedUtils.svgNumberFormat(getAngleX()) + ":" + "0");
        }
    }
}

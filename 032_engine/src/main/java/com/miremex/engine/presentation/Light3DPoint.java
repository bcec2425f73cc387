/*
 * Point light with a float position and three attenuation factors, built on the base light's
 * change tracking. x and y changes raise the position flag, z the separate z flag, and attenuation
 * changes the light-properties flag, so each export sends only the groups that changed. setPos and
 * setAttenuation update several values with one check and one round of flags.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.SVGAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

/**
 * Optional point-like light
 */
public class Light3DPoint extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    /**
     * Stored as floats; setters narrow the double before comparing, so setX(1.00000001) with x at
     * 1 does nothing because both are 1.0f.
     */
    private float x, y, z;
    private float constantAttenuation;
    private float linearAttenuation;
    private float quadraticAttenuation;

    /**
     * @param diffuseColor      light diffuse color
     * @param specularColor     light specular color
     * @param ambientColor      light ambient color
     * @param constantFactor    constant attenuation factor
     * @param linearFactor      linear attenuation factor
     * @param quadraticFactor   quadratic attenuation factor
     */
    public Light3DPoint(boolean in2d, double x, double y, double z, double constantFactor, double linearFactor, double quadraticFactor, Color diffuseColor, Color specularColor, Color ambientColor, boolean global) {
        super(in2d, diffuseColor, specularColor, ambientColor, global);
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        this.constantAttenuation = (float) constantFactor;
        this.linearAttenuation = (float) linearFactor;
        this.quadraticAttenuation = (float) quadraticFactor;
    }

    public float getX() {
        return x;
    }

    public void setX(double x) {
        if ((float) x == this.x) {
            return;
        }

        this.x = (float) x;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_POSITION);
    }

    public float getY() {
        return y;
    }

    public void setY(double y) {
        if ((float) y == this.y) {
            return;
        }

        this.y = (float) y;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_POSITION);
    }

    public float getZ() {
        return z;
    }

    public void setZ(double z) {
        if ((float) z == this.z) {
            return;
        }

        this.z = (float) z;
        this.dirty = true;
        // Only the z flag, so a height change sends just "3d-z" without x and y.
        addFlags(SVGAttributes.FLAG_Z);
    }

    public void setPos(double x, double y, double z) {
        // Skips only when all three narrowed values are unchanged; otherwise raises both the
        // position and z flags even if only one coordinate moved.
        if ((float) x == this.x && (float) y == this.y && (float) z == this.z) {
            return;
        }

        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_POSITION);
        addFlags(SVGAttributes.FLAG_Z);
    }

    /** Returns the constant attenuation factor */
    public float getConstantAttenuation() {
        return constantAttenuation;
    }

    public void setConstantAttenuation(double c) {
        if ((float) c == constantAttenuation) {
            return;
        }

        this.constantAttenuation = (float) c;
        this.dirty = true;
        // Shares the light-properties flag with the colors, so changing one factor also resends
        // the base colors, global and 3d-type.
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    /** Returns the linear attenuation factor */
    public float getLinearAttenuation() {
        return linearAttenuation;
    }

    public void setLinearAttenuation(double l) {
        if ((float) l == linearAttenuation) {
            return;
        }

        this.linearAttenuation = (float) l;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    /** Returns the quadratic attenuation factor */
    public float getQuadraticAttenuation() {
        return quadraticAttenuation;
    }

    public void setQuadraticAttenuation(double q) {
        if ((float) q == quadraticAttenuation) {
            return;
        }

        this.quadraticAttenuation = (float) q;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    /** Sets constant, linear and quadratic attenuation factors */
    public void setAttenuation(double c, double l, double q) {
        // Skips only when all three narrowed factors match; any difference resends the whole
        // light-properties group.
        if ((float) c == constantAttenuation && (float) l == linearAttenuation && (float) q == quadraticAttenuation) {
            return;
        }

        this.constantAttenuation = (float) c;
        this.linearAttenuation = (float) l;
        this.quadraticAttenuation = (float) q;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    public final Light3DPoint clone() {
        return (Light3DPoint) super.clone();
    }

    @Override
    protected void collectSVGProperties(List<String> names, List<String> values, boolean forceUpdate) {
        // Base attributes come first; position carries only x and y, while z goes in its own
        // "3d-z" attribute.
        super.collectSVGProperties(names, values, forceUpdate);

        if (hasFlag(SVGAttributes.FLAG_POSITION)) {
            SVGAttributes.addPosition(names, values, getX(), getY());
        }

        if (hasFlag(SVGAttributes.FLAG_Z)) {
            SVGAttributes.addAttribute(names, values, "3d-z", getZ());
        }

        if (hasFlag(SVGAttributes.FLAG_LIGHT_PROPERTIES)) {
            // Sent as "constant:linear:quadratic", each through the SVG number format; a street
            // light sends 0, 3e-3 and 0 in that order.
            SVGAttributes.addAttribute(names, values, "3d-attenuation",
                    SharedUtils.svgNumberFormat(getConstantAttenuation()) + ":"
                    + SharedUtils.svgNumberFormat(getLinearAttenuation()) + ":"
                    + SharedUtils.svgNumberFormat(getQuadraticAttenuation())
            );
        }
    }
}

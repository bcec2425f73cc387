/*
 * Directional light set by two orientation angles stored as floats. Each angle setter raises
 * propertiesChanged only when the float value really differs, so Light3D's attach sends a new
 * DirectionalLightCommand once per real change and then clears the flag.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.drawing.DirectionalLightCommand;
import com.miremex.engine.internal.drawing.LightCommand;

import java.awt.Color;

/**
 * Light that simulates a directional light source such as light from the sun.
 */
public class Light3DDirectional extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    private float angleZ, angleX;

    public Light3DDirectional(boolean alwaysShown, double angleXval, double angleZval, Color diffuse, Color specular, Color ambient, boolean global) {
        super(alwaysShown, diffuse, specular, ambient, global);
        angleX = (float) angleXval;
        angleZ = (float) angleZval;
    }

    public float getAngleZ() {
        return angleZ;
    }

    public void setAngleZ(double angleZ) {
        // The comparison happens after the float cast, so a double that rounds to the stored float
        // counts as no change, and no command is resent.
        if((float) angleZ == this.angleZ)
            return;
        this.angleZ = (float) angleZ;
        propertiesChanged = true;
    }

    public float getAngleX() {
        return angleX;
    }

    public void setAngleX(double angleX) {
        if((float) angleX == this.angleX)
            return;
        this.angleX = (float) angleX;
        propertiesChanged = true;
    }

    @Override
    LightCommand createShapeElement() {
        // Angles and flags are passed by value, so later setter calls reach the renderer only
        // through the next command built here.
        return new DirectionalLightCommand(this, diffuseColor, specularColor, ambientColor, global, angleX, angleZ, enabled);
    }

    @Override
    public final Light3DDirectional clone() {
        return (Light3DDirectional) super.clone();
    }
}

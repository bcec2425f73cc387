/*
 * Point light with a float position and three attenuation factors. Each setter casts its double
 * argument to float and compares it with the stored value. Only when they differ does it store the
 * value and raise propertiesChanged. Light3D's attach then sends a fresh AttenuatedLightCommand
 * from createShapeElement and clears the flag. setPos and setAttenuation change three values at
 * once and raise the flag a single time, so one command covers the whole update.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.drawing.AttenuatedLightCommand;
import com.miremex.engine.internal.drawing.LightCommand;

import java.awt.Color;

public class Light3DPoint extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    /**
     * Position as given to the constructor; StreetLight documents these as X, Y and Z offsets from
     * the centre of the ShapeGroup that contains the light.
     */
    private float x, y, z;

    /**
     * Passed unchanged to the command; StreetLight supplies 0.0, 0.003 and 0.0, so only the linear
     * factor is nonzero there.
     */
    private float constantAttenuation, linearAttenuation, quadraticAttenuation;

    /**
     * Narrowing to float happens here once; for example linAtt 0.003 is kept as the nearest float,
     * and the getters return that float, not the original double.
     */
    public Light3DPoint(boolean alwaysShown, double xVal, double yVal, double zVal, double constAtt, double linAtt, double quadAtt, Color diffuse, Color specular, Color ambient, boolean global) {
        super(alwaysShown, diffuse, specular, ambient, global);
        x = (float) xVal;
        y = (float) yVal;
        z = (float) zVal;
        constantAttenuation = (float) constAtt;
        linearAttenuation = (float) linAtt;
        quadraticAttenuation = (float) quadAtt;
    }

    public float getX() {
        return x;
    }

    public void setX(double x) {
        if((float) x == this.x)
            return;
        this.x = (float) x;
        propertiesChanged = true;
    }

    public float getY() {
        return y;
    }

    public void setY(double y) {
        if((float) y == this.y)
            return;
        this.y = (float) y;
        propertiesChanged = true;
    }

    public float getZ() {
        return z;
    }

    public void setZ(double z) {
        if((float) z == this.z)
            return;
        this.z = (float) z;
        propertiesChanged = true;
    }

    public void setPos(double xVal, double yVal, double zVal) {
        // Skips the update only when all three coordinates match after the cast; if any one
        // differs, all three are overwritten and a single change is flagged.
        if((float) xVal == x && (float) yVal == y && (float) zVal == z)
            return;
        x = (float) xVal;
        y = (float) yVal;
        z = (float) zVal;
        propertiesChanged = true;
    }

    public float getConstantAttenuation() {
        return constantAttenuation;
    }

    public void setConstantAttenuation(double constantAttenuation) {
        if((float) constantAttenuation == this.constantAttenuation)
            return;
        this.constantAttenuation = (float) constantAttenuation;
        propertiesChanged = true;
    }

    public float getLinearAttenuation() {
        return linearAttenuation;
    }

    public void setLinearAttenuation(double linearAttenuation) {
        if((float) linearAttenuation == this.linearAttenuation)
            return;
        this.linearAttenuation = (float) linearAttenuation;
        propertiesChanged = true;
    }

    public float getQuadraticAttenuation() {
        return quadraticAttenuation;
    }

    public void setQuadraticAttenuation(double quadraticAttenuation) {
        if((float) quadraticAttenuation == this.quadraticAttenuation)
            return;
        this.quadraticAttenuation = (float) quadraticAttenuation;
        propertiesChanged = true;
    }

    public void setAttenuation(double constantAttenuation, double linearAttenuation, double quadraticAttenuation) {
        // Same rule as setPos: one differing factor is enough to overwrite all three and flag one
        // change.
        if((float) constantAttenuation == this.constantAttenuation
            && (float) linearAttenuation == this.linearAttenuation
            && (float) quadraticAttenuation == this.quadraticAttenuation)
            return;
        this.constantAttenuation = (float) constantAttenuation;
        this.linearAttenuation = (float) linearAttenuation;
        this.quadraticAttenuation = (float) quadraticAttenuation;
        propertiesChanged = true;
    }

    @Override
    LightCommand createShapeElement() {
        // Built both for the element list Light3D creates and again after every flagged property
        // change; argument order is colours, global, position, the three attenuations, then
        // enabled.
        return new AttenuatedLightCommand(this, diffuseColor, specularColor, ambientColor, global, x, y, z, constantAttenuation, linearAttenuation, quadraticAttenuation, enabled);
    }

    @Override
    public final Light3DPoint clone() {
        // Narrows Light3D.clone() to this type; final, so StreetLight inherits it.
        return (Light3DPoint) super.clone();
    }
}

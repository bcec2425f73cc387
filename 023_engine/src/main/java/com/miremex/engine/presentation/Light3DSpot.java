/*
 * Spot light that combines a point light's position and attenuation with a direction given by two
 * angles, a cut-off angle and a drop-off rate, all stored as floats. Every setter follows one
 * pattern: cast to float, return if equal, otherwise store and raise propertiesChanged. Light3D's
 * attach then sends a new ShadowedLightCommand and clears the flag. setPos and setAttenuation
 * update three fields with a single flag raise.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.drawing.LightCommand;
import com.miremex.engine.internal.drawing.ShadowedLightCommand;

import java.awt.Color;

public class Light3DSpot extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    /**
     * In radians as CarHeadlight supplies them: angleX about 0.1745 (10 degrees), angleZ about
     * 1.5708 (90 degrees), cut-off about 0.5236 (30 degrees), with a drop-off rate of 0.0.
     */
    private float angleZ, angleX, cutOffAngle, dropOffRate;

    private float x, y, z;

    /**
     * CarHeadlight passes 0.0, 1.0 / 100 and 0.0 here, so the linear factor is stored as the float
     * nearest 0.01.
     */
    private float constantAttenuation, linearAttenuation, quadraticAttenuation;

    /**
     * Parameter order is position, angleX before angleZ, cut-off, drop-off, the three
     * attenuations, colours, then global; the trailing underscores keep angleX_ and angleZ_ from
     * shadowing the fields they are assigned to.
     */
    public Light3DSpot(boolean alwaysShown, double xVal, double yVal, double zVal, double angleX_, double angleZ_, double cutOffAngleVal, double dropOffRateVal, double constantAttenuationVal, double linearAttenuationVal, double quadraticAttenuationVal, Color diffuse, Color specular, Color ambient, boolean global) {
        super(alwaysShown, diffuse, specular, ambient, global);

        x = (float) xVal;
        y = (float) yVal;
        z = (float) zVal;
        angleX = (float) angleX_;
        angleZ = (float) angleZ_;
        cutOffAngle = (float) cutOffAngleVal;
        dropOffRate = (float) dropOffRateVal;
        constantAttenuation = (float) constantAttenuationVal;
        linearAttenuation = (float) linearAttenuationVal;
        quadraticAttenuation = (float) quadraticAttenuationVal;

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
        // Returns only when all three coordinates are equal after the float cast; one differing
        // coordinate rewrites all three.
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
        // Same all-or-nothing rule as setPos, giving one flagged change for up to three new
        // factors.
        if((float) constantAttenuation == this.constantAttenuation
            && (float) linearAttenuation == this.linearAttenuation
            && (float) quadraticAttenuation == this.quadraticAttenuation)
            return;
        this.constantAttenuation = (float) constantAttenuation;
        this.linearAttenuation = (float) linearAttenuation;
        this.quadraticAttenuation = (float) quadraticAttenuation;
        propertiesChanged = true;
    }

    public float getAngleZ() {
        return angleZ;
    }

    public void setAngleZ(double angleZ) {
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

    public float getCutOffAngle() {
        return cutOffAngle;
    }

    public void setCutOffAngle(double cutOffAngle) {
        // For example, setCutOffAngle(Math.PI / 6) on a CarHeadlight casts to the float already
        // stored, so it returns early and nothing is resent.
        if((float) cutOffAngle == this.cutOffAngle)
            return;
        this.cutOffAngle = (float) cutOffAngle;
        propertiesChanged = true;
    }

    public float getDropOffRate() {
        return dropOffRate;
    }

    public void setDropOffRate(double dropOffRate) {
        if((float) dropOffRate == this.dropOffRate)
            return;
        this.dropOffRate = (float) dropOffRate;
        propertiesChanged = true;
    }

    @Override
    LightCommand createShapeElement() {
        // Snapshot of every spot parameter in the order the command takes them; angles and factors
        // go by value, so later edits need the next command.
        return new ShadowedLightCommand(this, diffuseColor, specularColor, ambientColor, global, x, y, z, angleX, angleZ, cutOffAngle, dropOffRate, constantAttenuation, linearAttenuation, quadraticAttenuation, enabled);
    }

    @Override
    public final Light3DSpot clone() {
        // Narrows Light3D.clone() to this type; final, so CarHeadlight inherits it.
        return (Light3DSpot) super.clone();
    }

}

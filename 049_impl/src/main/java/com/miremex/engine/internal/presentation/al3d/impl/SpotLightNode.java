/*
 * Reads a spot light's settings into fields and later applies them to the wrapped SpotLight, in
 * the same way as the point light node. It adds a direction built from yaw and pitch and converts
 * the cut-off angle from radians to degrees.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.SpotLight;

class SpotLightNode extends LightNode<SpotLight> {
    SpotLightNode() {
        super(new SpotLight());
    }

    private float posX, posY, posZ;
    private float dirX, dirY, dirZ;
    private float attenConstant, attenLinear, attenQuadratic;
    private float cutOffAngle;
    private float dropOffRateExponent;

    @Override
    void readParams(com.miremex.engine.internal.scene.AngleSource params) {
        super.readParams(params);
        final com.miremex.engine.internal.scene.SpotLightSettings src = (com.miremex.engine.internal.scene.SpotLightSettings) (Object) params;
        posX = src.x;
        posY = -src.y;
        posZ = src.z;

        attenConstant = src.constantAttenuation;
        attenLinear = src.linearAttenuation;
        attenQuadratic = src.quadraticAttenuation;

        cutOffAngle = (float)Math.toDegrees(src.cutOffAngle);
        dropOffRateExponent = src.dropOffRateExponent;

        // Pitch is first reduced to [0, 2*pi). This lets the straight-down and straight-up cases,
        // where tan is unbounded, be caught first: pi/2 points along -z and 3*pi/2 along +z.
        double a1 = src.pitch % GeometryUtil.TWO_PI;
        if (a1 < 0) {
            a1 += GeometryUtil.TWO_PI;
        }

        if (Math.abs(a1 - 0.5*Math.PI) < 0.000001) {
            dirX = dirY = 0;
            dirZ = -1;
        } else if (Math.abs(a1 - 1.5*Math.PI) < 0.000001) {
            dirX = dirY = 0;
            dirZ = 1;
        } else {
            // The result equals (cos pitch * cos yaw, -cos pitch * sin yaw, -sin pitch), a unit
            // vector. The flip for pitches between pi/2 and 3*pi/2 restores the sign that dividing
            // by sqrt(1 + tan^2) loses. Yaw 0 with pitch pi/4 gives about (0.707, 0, -0.707).
            double xsin = -Math.sin(src.yaw);
            double xcos = Math.cos(src.yaw);
            double xtan = -Math.tan(src.pitch);

            if (a1 > 0.5*Math.PI && a1 < 1.5*Math.PI) {
                xsin = -xsin;
                xcos = -xcos;
                xtan = -xtan;
            }
            double divisor = Math.sqrt(1 + xtan * xtan);
            dirX = (float)(xcos / divisor);
            dirY = (float)(xsin / divisor);
            dirZ = (float)(xtan / divisor);
       }
    }

    @Override
    void applyGlobalOnly() {
        super.applyGlobalOnly();
        light.setPosition(posX, posY, posZ);
        light.setDirection(dirX, dirY, dirZ);
        light.setAttenuation(attenConstant, attenLinear, attenQuadratic);
        light.setCutOffAngle(cutOffAngle);
        light.setDropOffRateExponent(dropOffRateExponent);
    }
}

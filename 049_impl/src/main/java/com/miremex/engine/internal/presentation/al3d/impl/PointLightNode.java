/*
 * readParams copies a point light's position, with y negated, and its three attenuation terms out
 * of the scene settings. applyGlobalOnly then pushes them to the wrapped PointLight, so readParams
 * must run first.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.PointLight;

class PointLightNode extends LightNode<PointLight> {
    PointLightNode() {
        super(new PointLight());
    }

    private float posX, posY, posZ;
    private float attenConstant, attenLinear, attenQuadratic;

    @Override
    void readParams(com.miremex.engine.internal.scene.AngleSource params) {
        super.readParams(params);
        // The cast through Object throws ClassCastException unless params really is a
        // PointLightSettings.
        final com.miremex.engine.internal.scene.PointLightSettings src = (com.miremex.engine.internal.scene.PointLightSettings) (Object) params;
        posX = src.x;
        posY = -src.y;
        posZ = src.z;

        attenConstant = src.constantAttenuation;
        attenLinear = src.linearAttenuation;
        attenQuadratic = src.quadraticAttenuation;
    }

    @Override
    void applyGlobalOnly() {
        super.applyGlobalOnly();
        light.setPosition(posX, posY, posZ);
        light.setAttenuation(attenConstant, attenLinear, attenQuadratic);
    }
}

package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A 3D light.
 */
public class Light3D extends AbstractGraphicalElement implements OMLight3D {

    private LightTypeEnum lightType = LightTypeEnum.point;
    @Override public LightTypeEnum getLightType() { return lightType; }
    public void setLightType(LightTypeEnum lightType) { this.lightType = lightType; }
}

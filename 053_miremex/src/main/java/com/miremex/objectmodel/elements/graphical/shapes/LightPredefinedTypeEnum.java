package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the light predefined type setting of model elements.
 */
public enum LightPredefinedTypeEnum {
    STREET_LIGHT,
    CAR_HEADLIGHT,
    DAYLIGHT,
    MOONLIGHT,
    CUSTOM;

    /**
     * @return the start of the engine light's creation in generated code (null for a custom light)
     */
    public String getEngineFactoryMethod() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}

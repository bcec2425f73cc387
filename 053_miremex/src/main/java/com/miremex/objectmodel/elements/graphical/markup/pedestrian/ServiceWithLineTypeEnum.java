package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the service with line type setting of model elements.
 */
public enum ServiceWithLineTypeEnum {
    POINT("ServicePoint"),
    LINEAR("ServiceLine");

    private final String engineServiceUnitClassName;

    ServiceWithLineTypeEnum(String engineServiceUnitClassName) {
        this.engineServiceUnitClassName = engineServiceUnitClassName;
    }

    /**
     * @return the engine's class of the service units of a service of this type
     */
    public String getEngineServiceUnitClassName() {
        return engineServiceUnitClassName;
    }
}

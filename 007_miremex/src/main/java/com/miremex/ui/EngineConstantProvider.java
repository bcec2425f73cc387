package com.miremex.ui;

/**
 * An enum constant of the object model that names its engine constant itself
 * (EngineConstantEnums asks it before its own tables).
 */
public interface EngineConstantProvider {

    /**
     * @return the engine constant's name written into generated code
     */
    String getEngineConstant();
}

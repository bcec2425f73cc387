package com.miremex.ui;

/**
 * An enum constant of the older generator that names the engine constant generated code uses for
 * it; as an {@link EngineConstantProvider} the newer generator's EngineConstantEnums reads the same name.
 */
public interface EngineEnum extends EngineConstantProvider {

    /**
     * @return the engine constant, as source text
     */
    String getEngineConstant();
}

package com.miremex.codegen;

/**
 * Base for source manager factories, holding the license mode
 */
public abstract class AbstractSourceManagerFactory {

    /**
     * Fixed when the factory is constructed; subclasses only read it.
     */
    protected final long licenseMode;

    protected AbstractSourceManagerFactory(long licenseMode) {
        this.licenseMode = licenseMode;
    }
}

package com.miremex.objectmodel.support.propertysource;

/**
 * Names of the properties shown for elements.
 */
public final class PropertyConstants {

    private PropertyConstants() {
    }

    /**
     * @return the name a property of a compiled experiment's user interface is shown and sorted
     *         under: its key
     */
    public static String getCompiledExperimentUIProp(String key) {
        return key;
    }
}

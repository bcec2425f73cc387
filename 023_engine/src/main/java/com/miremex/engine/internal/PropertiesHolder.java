package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the chart item appearances written to and read from the chart data file (see
 * {@link ChartDataCsv}) as named properties.
 */
public abstract class PropertiesHolder implements Serializable {

    private static final long serialVersionUID = 3104850227412690917L;

    /**
     * Sets the appearance from the properties read from the file.
     *
     * @throws Exception if a property is missing or has a wrong value
     */
    protected abstract void readProperties(Map<String, String> properties) throws Exception;

    /**
     * Puts the properties of the appearance into the map, as they are written to the file.
     */
    protected abstract void writeProperties(Map<String, String> properties);

    /**
     * @return the error for a missing or wrong property
     */
    protected static Exception propertyError(String key) {
        return new Exception("Missing or invalid property \"" + key + "\"");
    }

    /**
     * Wraps the value in double quotes as it is.
     */
    protected static String quote(String value) {
        return '"' + value + '"';
    }
}

/*
 * Names the XSLT stylesheets bundled next to this class and opens each one as a stream Source for
 * the transformer.
 */
package com.miremex.serialization.converter.xslt;

import java.util.Objects;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public enum XSLTResource {
    X3D_TO_COLLADA_MAIN("x3dToCollada.xsl"),
    X3D_TO_COLLADA_PREPARE("prepareTemplate.xsl");

    private final String resourceName;

    XSLTResource(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Source createSource() {
        // The resource is resolved relative to this enum's package, and a missing resource fails
        // at once with a NullPointerException.
        return new StreamSource(Objects.requireNonNull(getClass().getResourceAsStream(resourceName),
                "Internal error: resource not found: " + this));
    }
}

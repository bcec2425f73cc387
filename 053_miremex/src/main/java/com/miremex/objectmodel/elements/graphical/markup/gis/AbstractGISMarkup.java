/*
 * Base for markup placed on a GIS map. It keeps line width and line style codes, both null until
 * set, and finds its map by walking up the chain of parents. The getters for the two codes answer
 * the methods that OMAbstractGISMarkup declares.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A markup element drawn on a GIS map.
 */
public abstract class AbstractGISMarkup extends AbstractGraphicalElement implements OMAbstractGISMarkup {

    @CodeField
    @Property("Line Width Code")
    private String lineWidthCode;
    @CodeField
    @Property("Line Style Code")
    private String lineStyleCode;

    /**
     * @return the GIS map the element is in, or null
     */
    public GISMap getGISMap() {
        // Checks the direct parent first, then goes up one parent at a time, so the nearest
        // enclosing GISMap is returned. An element with no parent, or with no GISMap above it,
        // gets null.
        for (OMAbstractModelElement e = getParent(); e != null; e = e.getParent()) {
            if (e instanceof GISMap) {
                return (GISMap) e;
            }
        }
        return null;
    }

    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    @Override public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
}

/*
 * Declares a serializable, name-keyed property bag for element descriptors, together with the
 * property names used as keys.
 */
package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public interface IElementDescriptor extends Serializable {

    /**
     * Key names meant to be passed to getProperty and setProperty.
     */
    static final String LAT_LON_PAIRS = "latLonPairs";
    static final String GIS_MARKUP_SEGMENTS = "gisMarkupSegments";
    static final String MARKUP_SEGMENTS = "markupSegments";
    static final String MODEL_ELEMENT_DESCRIPTORS = "modelElementDescriptors";

    public Object getProperty(String name);

    public void setProperty(String name, Object value);

}

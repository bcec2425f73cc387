package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A segment of a GIS markup element as the code generator stores it in the element's descriptor
 * (under {@link IElementDescriptor#GIS_MARKUP_SEGMENTS}).
 */
@MireMexInternalAPI
public interface GISMarkupSegmentDescriptor extends Serializable {

}

package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A segment of a markup element (path, wall, conveyor, ...) as the code generator stores it in the
 * element's descriptor (under {@link IElementDescriptor#MARKUP_SEGMENTS}), in model coordinates.
 */
@MireMexInternalAPI
public interface MarkupSegmentDescriptor extends Serializable {

}

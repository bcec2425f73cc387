package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.PathSegment;

import java.util.List;

/**
 * An element whose center line is made of path pieces (lines and arcs).
 */
public interface ISegmentModel extends OMAbstractGraphicalElement {

    /**
     * @return the pieces of the center line, relative to the element's location
     */
    List<PathSegment> getSegments();
}

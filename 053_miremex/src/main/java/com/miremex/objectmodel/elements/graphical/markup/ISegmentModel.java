package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.ui.SegmentModel;

import java.util.List;

/**
 * An element whose center line is made of path pieces (lines and arcs).
 */
public interface ISegmentModel extends IMovable {

    /**
     * @return the pieces of the center line, relative to the element's location (the editor's
     *         PathSegment pieces, seen by the code generators as SegmentModel)
     */
    <S extends SegmentModel> List<S> getSegments();
}

/*
 * Holds a conveyor's shape, its two ends, its width and the elements placed on it as plain mutable
 * state. The only derived value is the segment list, which getSegments rebuilds from the point
 * list on every call. The children list is fixed for the life of the object and is filled through
 * the list it returns.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.PathSegment;
import com.miremex.ui.SegmentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A conveyor: a curved center line (points relative to its location) between two nodes, with the
 * elements placed on it (stations, spurs) as its children.
 */
public class Conveyor extends AbstractMarkup implements OMConveyor {

    /**
     * Starts as an empty precision point list, so a new conveyor has a non-null point list before
     * setPointList is called.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    private IConnectable source;
    private IConnectable target;
    private IUnitValue<Double, LengthUnits> width;
    /**
     * Final, with no setter: callers add and remove children through the list that getChildren
     * returns.
     */
    private final List<OMAbstractModelElement> children = new ArrayList<>();

    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
    /**
     * Builds new segments from the current points on every call, so a change to the points shows
     * at once. Because of the cast, the point list must be a GPointList, or a ClassCastException
     * is thrown.
     */
    @Override public List<PathSegment> getSegments() { return SegmentFactory.createSegments((GPointList<?>) pointList); }
    @Override public IConnectable getSource() { return source; }
    @Override public void setSource(IConnectable source) { this.source = source; }
    @Override public IConnectable getTarget() { return target; }
    @Override public void setTarget(IConnectable target) { this.target = target; }
    @Override public IUnitValue<Double, LengthUnits> getWidth() { return width; }
    @Override public List<OMAbstractModelElement> getChildren() { return children; }
}

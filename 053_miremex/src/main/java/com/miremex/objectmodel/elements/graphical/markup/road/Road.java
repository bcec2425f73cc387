/*
 * Stores a road's geometry, its two end connections, its lane layout and its delimiter look, and
 * acts as a container for its own child elements. Children enter through addModelElement, which
 * also makes this road their parent, while acceptAsChild admits only RoadStopline.
 * getFreeElementName finds a name no child uses by stripping trailing digits and counting up from
 * 1. Segments are rebuilt from the point list on each call.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.PathSegment;
import com.miremex.ui.SegmentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A road: a curved center line (points relative to its location) between two junctions, with its
 * lanes forward and backward. Lane connectors at its junctions run from and to it.
 */
public class Road extends AbstractMarkup implements OMRoad, IContainer, IConnectable {

    /**
     * New GPrecisionPointList by default, so getSegments has a list before one is set.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    private IConnectable source;
    private IConnectable target;
    /**
     * Defaults are one lane each way and bidirectional.
     */
    private int forwardLanesCount = 1;
    private int backwardLanesCount = 1;
    private boolean bidirectional = true;
    private IUnitValue<Double, LengthUnits> delimiterWidth;
    private Integer roadDelimiterColor;
    private MaterialEnum roadDelimiterMaterial;
    /**
     * Side flag and offset required by road markup; false and 0.0 by default.
     */
    private boolean onForwardSide;
    private double offset;

    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
    /**
     * Built anew by SegmentFactory on each call from the current points; the stored list must be a
     * GPointList or the cast throws ClassCastException.
     */
    @Override public List<PathSegment> getSegments() { return SegmentFactory.createSegments((GPointList<?>) pointList); }
    @Override public IConnectable getSource() { return source; }
    @Override public void setSource(IConnectable source) { this.source = source; }
    @Override public IConnectable getTarget() { return target; }
    @Override public void setTarget(IConnectable target) { this.target = target; }
    @Override public int getForwardLanesCount() { return forwardLanesCount; }
    @Override public int getBackwardLanesCount() { return backwardLanesCount; }
    @Override public boolean isBidirectional() { return bidirectional; }
    @Override public IUnitValue<Double, LengthUnits> getDelimiterWidth() { return delimiterWidth; }
    @Override public Integer getRoadDelimiterColor() { return roadDelimiterColor; }
    @Override public MaterialEnum getRoadDelimiterMaterial() { return roadDelimiterMaterial; }
    @Override public boolean isOnForwardSide() { return onForwardSide; }
    @Override public double getOffset() { return offset; }

    /** the road's own markup (its stop lines) */
    private final List<OMAbstractModelElement> children = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so elements added through it do not get this road set as
     * their parent.
     */
    @Override public List<OMAbstractModelElement> getChildren() { return children; }

    @Override
    public void addModelElement(OMAbstractModelElement element) {
        // Appends even if the element is already present; acceptAsChild is not consulted here, and
        // the parent link is set after the add.
        children.add(element);
        element.setParent(this);
    }

    @Override
    public boolean removeModelElement(OMAbstractModelElement element) {
        // Removes the first equal element and reports whether one was found.
        return children.remove(element);
    }

    /**
     * Returns baseName itself when no child has that name; otherwise strips trailing digits and
     * tries the stem with 1, 2, 3 and so on. Example with children Stop1 and Stop2 and base Stop2:
     * Stop2 is taken, stem Stop, Stop1 is taken, Stop2 is taken, Stop3 is free and returned.
     */
    @Override
    public String getFreeElementName(String baseName) {
        String name = baseName;
        // Removes only the run of digits at the end, so Stop12 gives Stop and an all-digit base
        // gives an empty stem, after which the names tried are just 1, 2 and so on.
        String stem = baseName.replaceAll("\\d+$", "");
        for (int i = 1; isTaken(name); i++) {
            name = stem + i;
        }
        return name;
    }

    private boolean isTaken(String name) {
        // Compares with name.equals against each child's name, so a child with a null name never
        // matches; the scan is linear in the number of children.
        return children.stream().anyMatch(c -> name.equals(c.getName()));
    }

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        // Only road stop lines are accepted as children; every other element is refused.
        return element instanceof RoadStopline;
    }
}

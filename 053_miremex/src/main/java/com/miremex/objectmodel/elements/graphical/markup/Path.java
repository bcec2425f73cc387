/*
 * Models a network path as one point list that is both drawn and connected. getSegments turns the
 * point list into segments through SegmentFactory, and source and target hold the connectables at
 * its two ends. Next to plain settings for path type, line width and width in length units, it
 * keeps fields marked @CodeField and @Property for line colour, line width, speed limit,
 * transporter limit and bidirectionality. The flags speedLimit and limitNumberOfTransporters are
 * stored apart from their code values, and nothing here ties each flag to its value.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.SegmentFactory;
import com.miremex.ui.SegmentModel;

import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A path of a network: a curved line (three points per vertex: the vertex and its two control
 * points, relative to the path's location) that agents move along.
 */
public class Path extends AbstractMarkup implements OMPath, ISegmentModel, IConnection {

    /**
     * Starts as an empty GPrecisionPointList. setPointList replaces the list outright, and
     * getSegments casts whatever list is set to GPointList, so a list of any other kind makes that
     * call throw ClassCastException.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    private PathTypeEnum pathType;
    /**
     * lineWidth defaults to 1, but width stays null until it is set, so callers of getWidth must
     * allow for null.
     */
    private double lineWidth = 1;
    private IUnitValue<Double, LengthUnits> width;

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }

    public void setPointList(OMPointList<?> pointList) {
        this.pointList = pointList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S extends SegmentModel> List<S> getSegments() {
        // The segments are built from the current point list on every call. The double cast
        // through List<?> lets the caller choose S without a check, so a mismatched S fails only
        // when an element is read.
        return (List<S>) (List<?>) SegmentFactory.createSegments((GPointList<?>) pointList);
    }

    @Override
    public PathTypeEnum getPathType() {
        return pathType;
    }

    public void setPathType(PathTypeEnum pathType) {
        this.pathType = pathType;
    }

    @Override
    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public IUnitValue<Double, LengthUnits> getWidth() {
        return width;
    }

    public void setWidth(IUnitValue<Double, LengthUnits> width) {
        this.width = width;
    }

    /**
     * These are the ends of the path as a connection, stored as given with no check.
     */
    private IConnectable source;
    private IConnectable target;
    @Override public IConnectable getSource() { return source; }
    @Override public void setSource(IConnectable source) { this.source = source; }
    @Override public IConnectable getTarget() { return target; }
    @Override public void setTarget(IConnectable target) { this.target = target; }

    /**
     * The colour and width codes stay null until set. The transporter-limit and bidirectional
     * codes instead start as empty strings, so readers must handle both null and empty.
     */
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @CodeField
    @Property("Line Width Code")
    private String lineWidthCode;
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    /**
     * This flag is kept apart from speedLimitValue, which stays null unless it is set.
     */
    private boolean speedLimit;
    @CodeField
    @Property("Speed Limit Value")
    private ICodeValue speedLimitValue;
    private boolean limitNumberOfTransporters;
    @CodeField
    @Property("Limit Number Of Transporters Code Value")
    private String limitNumberOfTransportersCodeValue = "";
    /**
     * An empty string means no code was given.
     */
    @CodeField
    @Property("Bidirectional Code Value")
    private String bidirectionalCodeValue = "";
    public boolean isSpeedLimit() { return speedLimit; }
    public void setSpeedLimit(boolean speedLimit) { this.speedLimit = speedLimit; }
    /** @return the code of the speed limit on the path */
    public ICodeValue getSpeedLimitValue() { return speedLimitValue; }
    public void setSpeedLimitValue(ICodeValue speedLimitValue) { this.speedLimitValue = speedLimitValue; }
    public boolean isLimitNumberOfTransporters() { return limitNumberOfTransporters; }
    public void setLimitNumberOfTransporters(boolean limitNumberOfTransporters) { this.limitNumberOfTransporters = limitNumberOfTransporters; }
    /** @return the code of the most transporters on the path at once, or "" */
    public String getLimitNumberOfTransportersCodeValue() { return limitNumberOfTransportersCodeValue; }
    public void setLimitNumberOfTransportersCodeValue(String limitNumberOfTransportersCodeValue) { this.limitNumberOfTransportersCodeValue = limitNumberOfTransportersCodeValue; }
    /** @return the code of whether the path can be passed both ways, or "" */
    public String getBidirectionalCodeValue() { return bidirectionalCodeValue; }
    public void setBidirectionalCodeValue(String bidirectionalCodeValue) { this.bidirectionalCodeValue = bidirectionalCodeValue; }
}

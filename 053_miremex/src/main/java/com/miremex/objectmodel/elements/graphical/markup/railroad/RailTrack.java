/*
 * Models a rail track as a polyline point list plus source and target ends; as an IConnection it
 * links two IConnectable elements such as railroad switches, and IRailElement marks it as part of
 * a rail network.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A rail track: a curved line (points relative to its location) between two switches.
 */
public class RailTrack extends AbstractMarkup implements OMRailTrack, IConnection, IRailElement {

    /**
     * Starts as a new GPrecisionPointList so the track has a point list before one is set.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();

    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }

    /**
     * Both ends are null until set; each setter stores only its own reference and does not touch
     * the other end or the connected element.
     */
    private IConnectable source;
    private IConnectable target;
    @Override public IConnectable getSource() { return source; }
    @Override public void setSource(IConnectable source) { this.source = source; }
    @Override public IConnectable getTarget() { return target; }
    @Override public void setTarget(IConnectable target) { this.target = target; }
}

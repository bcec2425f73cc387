/*
 * A queue laid out as a free-form polygon. All geometry comes from PolygonalNode. Queue contents
 * come from the ServiceWArea set through setService, which getPeds and size pass this queue into.
 * Capacity is reported as unlimited.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

/**
 * Free-form area queue.
 */
public class QueueArea extends PolygonalNode implements QueueUnit {

    private static final long serialVersionUID = 2996535320653099260L;

    @MireMexCustomSerialization private transient ServiceWArea service;

    public QueueArea() {
    }

    public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean disabled, double dx, double dy, double dz,
            double[] pointDxs, double[] pointDys, Slope slope, Paint fillColor, Paint lineColor, double lineThickness,
            LineStyle lineStyle, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        super(owner, drawMode, disabled, dx, dy, dz, pointDxs, pointDys, slope, fillColor, lineColor, lineThickness, lineStyle, positionChoiceMode, attractors);
    }

    public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean disabled, double dx, double dy, double dz,
            double[] pointDxs, double[] pointDys, Paint fillColor, Paint lineColor, double lineThickness,
            LineStyle lineStyle, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        super(owner, drawMode, disabled, dx, dy, dz, pointDxs, pointDys, fillColor, lineColor, lineThickness, lineStyle, positionChoiceMode, attractors);
    }

    /**
     * Called to attach the owning service. getPeds and size dereference it, so it must be set
     * before either is called.
     */
    void setService(ServiceWArea service) {
        this.service = service;
    }

    /**
     * Gets the list of pedestrians waiting in this queue.
     *
     * @return list of pedestrians in queue
     */
    @Override
    public List<Agent> getPeds() {
        return service.getPeds(this);
    }

    /**
     * Gets number of pedestrians waiting in this queue.
     *
     * @return number of waiting pedestrians
     */
    @Override
    public int size() {
        return service.queueSize(this);
    }

    /**
     * Reported as unlimited, with capacity() returning Integer.MAX_VALUE to match.
     */
    @Override
    public boolean isCapacityLimited() {
        return false;
    }

    @Override
    public int capacity() {
        return Integer.MAX_VALUE;
    }
}

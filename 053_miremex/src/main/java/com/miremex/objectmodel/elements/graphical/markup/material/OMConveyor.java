/*
 * Gathers what a conveyor must offer: a polyline shape, segments, movement, two connected ends, a
 * width and the elements placed on it.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.LengthUnits;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A conveyor.
 */
public interface OMConveyor extends OMAbstractMarkup, IPolylineModel, ISegmentModel, IMovable, IConnection {

    IUnitValue<Double, LengthUnits> getWidth();
    /**
     * The wildcard lets an implementation return a list of a narrower element type; callers can
     * read elements through it but cannot add any.
     */
    List<? extends OMAbstractModelElement> getChildren();
}

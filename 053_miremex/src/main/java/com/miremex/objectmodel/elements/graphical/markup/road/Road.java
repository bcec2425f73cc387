package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * A road as its ends at junctions see it: a curved center line between two junctions, standing at
 * a height, with its lanes.
 */
public interface Road extends ISegmentModel, IMovable, IConnection, IPolylineModel, IXYZ {

    int getForwardLanesCount();
}

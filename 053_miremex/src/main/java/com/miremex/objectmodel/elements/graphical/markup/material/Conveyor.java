package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * A conveyor as its ends at nodes see it: a curved center line between two nodes.
 */
public interface Conveyor extends ISegmentModel, IMovable, IConnection, IPolylineModel {
}

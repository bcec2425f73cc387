/*
 * Presents a junction as road markup that reads lane connectors as its contents and lists the
 * connections coming into and going out of it.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import java.util.List;

/**
 * A road junction.
 */
public interface OMRoadJunction extends OMAbstractRoadMarkup, com.miremex.objectmodel.elements.IReadContainer<OMLaneConnector> {

    List<IConnection> getIncomingConnections();
    List<IConnection> getOutgoingConnections();
}

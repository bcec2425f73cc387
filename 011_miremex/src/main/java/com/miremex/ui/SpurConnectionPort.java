/*
 * Presents one conveyor spur's end of one connection as a network port named "_spur_<spur
 * name>_connection_xjal", placed under the connection's parent.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

import java.util.Collection;
import java.util.Collections;

public class SpurConnectionPort extends NetworkPort {
	
	final private IConnection connection;
	final private ConveyorSpur spur;
	public SpurConnectionPort( ConveyorSpur spur, IConnection connection ) {
		super( "_spur_" + spur.getName() + "_connection_xjal" );
		this.spur = spur;
		this.connection = connection;
	}
	@Override
	public AbstractModelElement getParent() {
		return ((AbstractModelElement)connection).getParent(); 
	}
	/**
	 * Compared by identity. The connection counts as outgoing only when the spur is its source and
	 * as incoming only when the spur is its target; otherwise the result is empty.
	 */
	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return connection.getSource() == spur ? Collections.singleton( connection ) : Collections.<IConnection>emptyList();
	}
	@Override
	public Collection<IConnection> getIncomingConnections() {
		return connection.getTarget() == spur ? Collections.singleton( connection ) : Collections.<IConnection>emptyList();
	}
	@Override
	public Collection<IConnection> getConnections() {
		return Collections.singleton( connection );
	}
	/**
	 * The paired port is identified by the spur's name.
	 */
	@Override
	public String getPairedPortCode() {
		return spur.getName();
	}
}

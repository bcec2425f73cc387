package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;

import java.util.Collection;
import java.util.Collections;

/**
 * Network port on one side of a lift, wrapping that side's single connection.
 */
public class LiftPort
	extends NetworkPort {

	private final OMLift lift;
	private final IConnection connection;
	private final int side;

	public LiftPort(OMLift lift, IConnection connection, int side) {
		// For lift "L" and side 1 the name is "_liftPort_L_eastPort_xjal". An invalid side throws
		// before any field is set.
		super("_liftPort_" + lift.getName() + "_" + sideName(side) + "_xjal");
		this.lift = lift;
		this.connection = connection;
		this.side = side;
	}

	/**
	 * Returns the parent of the port's connection, or null if there is no connection.
	 */
	@Override
	public AbstractModelElement getParent() {
		if (connection == null)
			return null;
		return ((AbstractModelElement) connection).getParent();
	}

	public int getSide() {
		return side;
	}

	/**
	* Returns outgoing connections.
	* @return outgoing connections
	*/
	@Override
	public Collection<IConnection> getOutgoingConnections() {
		// The direction depends on which end of the connection is the lift itself. When the lift
		// is the source, the connection is outgoing.
		return connection != null && connection.getSource() == lift ? Collections.singleton(connection) : Collections.<IConnection> emptyList();
	}

	/**
	* Returns incoming connections.
	* @return incoming connections
	*/
	@Override
	public Collection<IConnection> getIncomingConnections() {
		return connection != null && connection.getTarget() == lift ? Collections.singleton(connection) : Collections.<IConnection> emptyList();
	}

	/**
	* Returns connections.
	* @return collection holding the single connection of this port, or empty if there is none
	*/
	@Override
	public Collection<IConnection> getConnections() {
		return connection == null ? Collections.<IConnection> emptyList() : Collections.singleton(connection);
	}

	/**
	 * Returns code used to access this port from the network code.
	 * Cannot be null.
	 *
	 * @return paired port code
	 */
	@Override
	public String getPairedPortCode() {
		// For lift "L" and side 2 this is "L.southPort".
		return lift.getName() + "." + sideName(side);
	}

	/**
	 * Sides 0 to 3 map to north, east, south and west. Any other value throws.
	 */
	private static String sideName(int side) {
		switch (side) {
		case 0:
			return "northPort";
		case 1:
			return "eastPort";
		case 2:
			return "southPort";
		case 3:
			return "westPort";
		default:
			throw new IllegalArgumentException("Unsupported lift side");
		}
	}

}

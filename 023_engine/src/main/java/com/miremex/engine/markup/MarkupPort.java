package com.miremex.engine.markup;

import com.miremex.engine.Point;

/**
 * A place where a markup element connects to another one, e.g. a network port joined to a port of
 * another network, a level gate or a lift. Ports are paired both ways: setting a port's partner
 * also sets the partner's.
 */
public interface MarkupPort {

	MarkupPort getPairedPort();

	void setPairedPort(MarkupPort port);

	String getName();

	/**
	 * @return the name qualified by the names of the agents owning the port
	 */
	String getFullName();

	/**
	 * @return the location of the port in its space
	 */
	Point getXYZ();
}

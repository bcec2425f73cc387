/*
 * Stores an agent's x, y and z coordinates, two rotation angles and a NaN-initialized timestamp.
 * The getters write into a caller-supplied Point or Position, or allocate one when given null.
 */
package com.miremex.engine;

import java.io.Serializable;

public class AgentSpacePosition implements Serializable
{

	private static final long serialVersionUID = -4042022606991151113L;

	/**
	 * timestamp stays NaN until it is assigned.
	 */
	double timestamp = Double.NaN;

	double x;

	double y;

	double z;

	double rotation;

	double verticalRotation;

	public Point getXYZ(Point pt)
	{
		if (pt != null)
		{
			return pt.setLocation(x, y, z);
		}
		return new Point(x, y, z);
	}

	public Position getPosition(Position pos)
	{

		if (pos != null)
		{
			return pos.setPosition(x, y, z, rotation, verticalRotation);
		}
		return new Position(x, y, z, rotation, verticalRotation);
	}

}

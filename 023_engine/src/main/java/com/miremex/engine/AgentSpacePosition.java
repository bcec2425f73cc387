package com.miremex.engine;

import java.io.Serializable;

public class AgentSpacePosition implements Serializable
{

	private static final long serialVersionUID = -4042022606991151113L;

	/**
	 * time stays NaN until it is assigned.
	 */
	double time = Double.NaN;

	double x;

	double y;

	double z;

	double yaw;

	double pitch;

	public Point getXYZ(Point pt)
	{
		// A supplied Point is reused to avoid allocation, and null yields a new one.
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
			return pos.setPosition(x, y, z, yaw, pitch);
		}
		return new Position(x, y, z, yaw, pitch);
	}

}

package com.miremex.libraries.processmodeling;

import com.miremex.engine.Position;
import com.miremex.engine.markup.INode;

/**
 * The home of a resource unit: a position, and the node it was taken in (null for a home given by
 * coordinates). Positions in nodes are handed out and taken back by the settings' home locations.
 */
final class HomeLocation extends Position
{
	private static final long serialVersionUID = 1L;

	/** The node the position was taken in, null once it is given back */
	INode node;

	HomeLocation()
	{
	}
}

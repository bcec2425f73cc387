package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

/**
 * Where an entity was (position, space, network, node) before a block placed it, to be put back.
 */
class PlacementState extends Position
{
	private static final long serialVersionUID = 1L;

	enum PlacementStatus
	{
		NONE,
		IN_PROGRESS,
		VALID
	}

	PlacementStatus status = PlacementStatus.NONE;

	Agent space;

	INetwork network;

	INode networkNode;
}

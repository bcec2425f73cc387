/*
 * Lays out a pedestrian group in single file along the leader's direction of motion; updateOffsets
 * fills a per-member offset map that the base class rotates into targets.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class ChainFormation extends PedGroupFormation implements Serializable
{
	// -- Static Fields -- //

	private static final long serialVersionUID = 1L;
	private static final double gap = 0.75;

	// -- Instance Fields -- //

	private Map<Agent, PedPoint2D> offsets;

	// -- Constructors -- //

	public ChainFormation()
	{
		offsets = new HashMap<Agent, PedPoint2D>();
	}

	// -- Instance Methods -- //

	@Override
	public final PedConstants.GroupFormation getFormation()
	{
		return PedConstants.GroupFormation.CHAIN;
	}

	private Map<Agent, PedPoint2D> getOffsets()
	{
		return this.offsets;
	}

	@Override
	protected final void updateOffsets()
	{
		// Clearing first drops members that have left the group.
		getOffsets().clear();

		Agent leader = getGroup().getLeader();
		getOffsets().put(leader, new PedPoint2D());
		// Running edge of the chain: each member sits its own radius past it, and then the edge
		// advances by that member's diameter plus gap. With radius 0.25 and diameter 0.5 for
		// everyone, front starts at 1.0 and the offsets come out 1.25, then 2.5.
		double front = PedExtensionUtils.getRadius2(leader) + gap;
		for (Agent ped : getGroup())
		{
			if (leader != ped)
			{
				double offset = front + PedExtensionUtils.getRadius2(ped);
				getOffsets().put(ped, new PedPoint2D(offset, 0.0));
				front += PedExtensionUtils.getDiameter2(ped) + gap;
			}
		}
	}

	@Override
	protected final PedPoint2D getOffset(Agent _ped)
	{
		return this.offsets.get(_ped);
	}

	@Override
	protected final void clearGroup()
	{
		this.offsets = null;

		super.clearGroup();
	}
}

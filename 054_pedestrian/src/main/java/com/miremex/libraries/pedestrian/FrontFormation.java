/*
 * Lays out a pedestrian group abreast, in a line across the leader's direction of motion, with
 * members alternating between the two sides of the leader; the base class rotates these offsets
 * into targets.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class FrontFormation extends PedGroupFormation implements Serializable
{
	// -- Static Fields -- //

	private static final long serialVersionUID = 1L;
	private static final double gap = 0.75;

	// -- Instance Fields -- //

	private Map<Agent, PedPoint2D> offsets;

	// -- Constructors -- //

	protected FrontFormation()
	{
		offsets = new HashMap<Agent, PedPoint2D>();
	}

	// -- Instance Methods -- //

	@Override
	public final PedConstants.GroupFormation getFormation()
	{
		return PedConstants.GroupFormation.FRONT;
	}

	private Map<Agent, PedPoint2D> getOffsets()
	{
		return offsets;
	}

	@Override
	protected final void updateOffsets()
	{
		getOffsets().clear();

		/* Position the leader on his own position */
		Agent leader = getGroup().getLeader();
		getOffsets().put(leader, new PedPoint2D());

		/* Right and left front lines position*/
		double right = PedExtensionUtils.getRadius2(leader) + gap;
		double left = -PedExtensionUtils.getRadius2(leader) - gap;
		// Counts non-leader members in group iteration order: odd counts go to the positive side,
		// even counts to the negative side. With radius 0.25 and diameter 0.5 for everyone, the
		// offsets come out 1.25, -1.25, 2.5, -2.5.
		int counter = 1;

		for (Agent ped : getGroup())
		{
			if (leader != ped)
			{
				double offset;
				if (counter % 2 == 0)
				{
					offset = left - PedExtensionUtils.getRadius2(ped);
					left -= PedExtensionUtils.getDiameter2(ped) + gap;
				} else
				{
					offset = right + PedExtensionUtils.getRadius2(ped);
					right += PedExtensionUtils.getDiameter2(ped) + gap;
				}
				// Only the y component is set, so after rotation members stand perpendicular to
				// the heading.
				getOffsets().put(ped, new PedPoint2D(0.0, offset));
				counter++;
			}
		}
	}

	@Override
	protected final PedPoint2D getOffset(Agent _ped)
	{
		return offsets.get(_ped);
	}

	@Override
	protected final void clearGroup()
	{
		this.offsets = null;

		super.clearGroup();
	}
}

/*
 * Swarm layout: updateTargets is overridden so every member, leader included, targets the leader's
 * current position, with no per-member offsets.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;

final class SwarmFormation extends PedGroupFormation implements Serializable
{
	// -- Static Fields -- //

	private static final long serialVersionUID = 1L;
	private static final PedPoint2D zeroOffset = new PedPoint2D();

	// -- Constructors -- //

	public SwarmFormation()
	{
		/* Empty */
	}

	// -- Instance Methods -- //

	@Override
	public final PedConstants.GroupFormation getFormation()
	{
		return PedConstants.GroupFormation.SWARM;
	}

	/**
	 * Nothing to compute, since updateTargets below never reads offsets.
	 */
	@Override
	protected final void updateOffsets()
	{
		/* Empty */
	}

	@Override
	public final void updateTargets()
	{
		Agent leader = group.getLeader();
		PedExtension extLead = PedExtensionUtils.getExtension(leader);
		Vector3D position = extLead.getPositionVector();

		for (Agent ped : group)
		{
			PedTarget target = targets.get(ped);
			PedPoint2D targetPoint = ((GroundPointLocation) target.getFeature()).getPoint();
			// Copies the leader's position into each target point in place.
			targetPoint.set(position);
		}
	}

	/**
	 * One shared zero point is returned for every member.
	 */
	@Override
	protected final PedPoint2D getOffset(Agent _ped)
	{
		return zeroOffset;
	}
}

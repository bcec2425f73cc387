/*
 * Base for group formations: keeps one PedTarget per member and moves each target point so members
 * follow the leader in a shape the subclass defines. setGroup must come first; its resetPositions
 * gets offsets from the subclass, builds fresh targets and places them. Member, leader and removal
 * events for the attached group rebuild this state or detach the group, and updateTargets then
 * tracks the leader on each call.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

abstract class PedGroupFormation implements FormationState, PedGroupListener, Serializable
{
	// -- Static Declarations -- //

	private static final long serialVersionUID = 1L;
	private static final double spacing = 0.1;

	// -- Instance Declarations -- //

	/** Group reference; transient, handled by custom serialization */
	@MireMexCustomSerialization
	protected transient PedGroup group;

	/** Target of each pedestrian */
	protected Map<Agent, PedTarget> targets;

	// -- Abstract Methods -- //

	@Override
	public abstract PedConstants.GroupFormation getFormation();

	// -- Instance Methods -- //

	protected PedGroupFormation()
	{
		targets = new HashMap<Agent, PedTarget>();
	}

	protected final void setGroup(PedGroup _group)
	{
		this.group = _group;

		resetPositions();
	}

	protected final PedGroup getGroup()
	{
		return group;
	}

	private void resetPositions()
	{
		// Offsets must be recomputed before the updateTargets call below, because it reads
		// getOffset for every non-leader member.
		updateOffsets();
		// Targets are replaced, not reused, so PedTarget objects handed out earlier by getTarget
		// stop being updated.
		targets.clear();

		for (Agent ped : group.getPeds())
		{
			// The same new PedPoint2D instance goes into both the location and the target; its
			// coordinates are filled in by updateTargets.
			PedPoint2D offset = new PedPoint2D();
			GroundPointLocation location = new GroundPointLocation(null, offset);
			PedTarget target = new PedTarget(location, offset, spacing);
			targets.put(ped, target);
		}
		updateTargets();
	}

	protected abstract PedPoint2D getOffset(Agent ped);

	protected abstract void updateOffsets();

	@Override
	public void updateTargets()
	{
		Agent leader = group.getLeader();
		PedExtension extLead = PedExtensionUtils.getExtension(leader);
		Vector2D speedometer = extLead.getSpeedometer();
		PedPoint2D ps = extLead.getPositionVector();

		// Heading as a unit vector from the leader's speedometer; a stationary leader keeps cos 1
		// and sin 0, so the offsets are used unrotated.
		double cos = 1, sin = 0;
		if (speedometer.getLength() > 0.0)
		{
			cos = speedometer.getDx() / speedometer.getLength();
			sin = speedometer.getDy() / speedometer.getLength();
		}

		for (Agent ped : group)
		{
			double x, y;
			if (ped != group.getLeader())
			{
				PedPoint2D offset = getOffset(ped);
				// Rotates the offset by the heading: with speedometer (0, 2), cos is 0 and sin is
				// 1, so offset (1.25, 0) lands 1.25 above the leader in y.
				x = ps.x + offset.x * cos - offset.y * sin;
				y = ps.y + offset.x * sin + offset.y * cos;
			} else
			{
				x = ps.x;
				y = ps.y;
			}

			PedTarget target = targets.get(ped);
			PedPoint2D targetPoint = ((GroundPointLocation) target.getFeature()).getPoint();
			targetPoint.set(x, y);
		}
	}

	@Override
	public final PedTarget getTarget(Agent ped)
	{
		return targets.get(ped);
	}

	/* PedGroup event listener methods */
	@Override
	public final void groupAdded(PedGroup _group)
	{
	}

	@Override
	public final void groupRemoved(PedGroup _group)
	{
		if (_group == getGroup())
		{
			clearGroup();
		}
	}

	@Override
	public final void leaderChanged(PedGroup _group, Agent _oldLeader, Agent _newLeader)
	{
		if (_group == getGroup())
		{
			rebuildOnLeaderChanged();
		}
	}

	@Override
	public final void pedRemoved(PedGroup _group, Agent _member)
	{
		if (_group == getGroup())
		{
			rebuildOnMemberRemoved();
		}
	}

	@Override
	public final void pedAdded(PedGroup _group, Agent _member)
	{
		if (_group == getGroup())
		{
			rebuildOnMemberAdded();
		}
	}

	@Override
	public final void formationChanged(PedGroup _newGroup, FormationState _oldGroup1, FormationState _oldGroup2)
	{
		// Detaches unless this instance is passed as the third argument.
		if (_newGroup == getGroup() && _oldGroup2 != this)
		{
			clearGroup();
		}
	}

	// -- Formation Rebuild Helper Methods -- //

	private static void doNothingA()
	{
	}

	private static void doNothingB()
	{
	}

	private void rebuildOnMemberAdded()
	{
		resetPositions();
	}

	private void rebuildOnMemberRemoved()
	{
		resetPositions();
	}

	private void rebuildOnLeaderChanged()
	{
		resetPositions();
	}

	protected void clearGroup()
	{
		this.group = null;
	}
}

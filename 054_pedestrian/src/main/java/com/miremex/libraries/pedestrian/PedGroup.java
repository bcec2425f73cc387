package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Maintains the group of pedestrians.
 * 
 * <p>
 * To disassemble the group use {@link #disassemble()}.
 * </p>
 */
public class PedGroup implements Serializable, Iterable<Agent> {
	/**
	 * Members, leader, manager and the unmodifiable view are transient and marked for custom
	 * serialization, so default serialization writes only the ID, formation, service behaviour,
	 * speed and cancelling flag.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ID of the pedestrian group.
	 */
	private int groupId;

	/**
	 * Parent group manager.
	 */
	@MireMexCustomSerialization
	transient private PedGroupManager_xjal groupManager;
	
	/**
	 * A leader of the group.
	 */
	@MireMexCustomSerialization
	private transient Agent leader;

	/**
	 * All members of the group.
	 */
	@MireMexCustomSerialization
	private transient List<Agent> peds;
	
	/**
	 * Unmodifiable view of the group members.
	 */
	@MireMexCustomSerialization
	private transient List<Agent> unmodifiablePeds; 

	/**
	 * The formation that should be kept by the group.
	 */
	private PedGroupFormation pedFormation;

	/**
	 * Behaviour regarding to the service.
	 */
	private PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

	/**
	 * Cached result of updateComfortableSpeed(); stays 0.0 until a leader is set and recomputed.
	 */
	private double comfortableSpeed;
	
	/**
	 * In case of collision with solid, whether all group members have to cancel it.
	 */
	private boolean solidCancelling;

	/**
	 * Constructor of the pedestrian group. 
	 * 
	 * @param groupManager parent pedestrian group manager
	 */
	protected PedGroup(PedGroupManager_xjal groupManager) {
		this.groupManager = groupManager;
		// -1 marks a group that has not yet been given an ID through setId().
		this.groupId = -1;
		this.peds = new ArrayList<Agent>();
		// The view wraps the same list, so it always shows current membership while rejecting
		// changes from callers.
		this.unmodifiablePeds = Collections.unmodifiableList(peds);
		// Groups start with all members cancelling on a solid collision.
		this.solidCancelling = true;
	}

	/**
	 * Returns the group ID.
	 */
	public final int getId() {
		return groupId;
	}

	/**
	 * Set the group ID. <b>For internal usage only</b>.
	 */
	protected final void setId( int id ) {
		this.groupId = id;
	}

	/**
	 * Parent pedestrian group manager.
	 */
	protected final PedGroupManager_xjal getGroupManager() {
		return groupManager;
	}

	/**
	 * Leader of the group.
	 */
	public final Agent getLeader() {
		return leader;
	}

	/**
	 * Set the leader of the group. <b>For internal usage only</b>.
	 */
	protected final void setLeader(Agent leader) {
		this.leader = leader;
		// The leader's own speed is the base of the group speed, so a new leader requires
		// recomputation.
		updateComfortableSpeed();
	}
	
	/**
	 * Whether all group members cancel in case of collision with solid.
	 */
	public boolean isSolidCancelling() {
		return solidCancelling;
	}

	/**
	 * Sets whether all group members cancel in case of collision with solid.
	 */
	public void setSolidCancelling(boolean solidCancelling) {
		this.solidCancelling = solidCancelling;
	}
	
	/**
	 * Return type of formation used by the group.
	 */
	public PedConstants.GroupFormation getFormation() {
		// Requires setPedFormation() to have been called first; pedFormation starts as null.
		return this.pedFormation.getFormation();
	}
	
	/**
	 * Set the formation type to be modelled for the group.
	 * 
	 * @param formation group formation
	 */
	public void setFormation(PedConstants.GroupFormation formation) {
		// Without a manager the public mutators throw rather than change the group.
		if (groupManager == null) {
			throw new RuntimeException();
		}
		groupManager.setFormation(this, formation.createStrategy());
	}

	/**
	 * Formation to be kept by the group.
	 */
	protected final FormationState getPedFormation() {
		return this.pedFormation;
	}

	/**
	 * Set formation to be modelled for the group. <b>For internal usage only</b>.
	 */
	protected final void setPedFormation(PedGroupFormation pedFormation) {
		this.pedFormation = pedFormation;
		// Keeps the formation's back-reference pointing at this group.
		this.pedFormation.setGroup(this);
	}

	/**
	 * Return the service behaviour of the group.
	 */
	public final PedConstants.ServiceGroupBehaviorType getServiceGroupBehavior() {
		return serviceGroupBehavior;
	}

	/**
	 * Set the service behaviour of the group.
	 */
	public final void setServiceGroupBehavior(PedConstants.ServiceGroupBehaviorType serviceGroupBehavior) {
		this.serviceGroupBehavior = serviceGroupBehavior;
	}

	/**
	 * Returns an unmodifiable list of all group members.
	 */
	public final List<Agent> getPeds() {
		return this.unmodifiablePeds;
	}

	/**
	 * Comfortable speed of the group determined by the slowest member.
	 * 
	 * @return comfortable speed of the group
	 */
	protected double comforatableSpeed() {
		// Returns the cached value; nothing is recomputed here.
		return comfortableSpeed;
	}
	
	/**
	 * Adds the pedestrian to this group.
	 * 
	 * @param ped pedestrian to be included to this group
	 */
	public final void add(Agent ped) {
		if(groupManager == null) {
			throw new RuntimeException();
		}
		groupManager.addPed(this, ped);
	}

	/**
	 * Add pedestrian to this group. <b>For internal usage only</b>. Use method
	 * {@link #add(Agent)} to add pedestrian to the group.
	 */
	protected final void addPed(Agent ped) {
		// No membership check, so the same pedestrian can be added twice.
		peds.add(ped);
		updateComfortableSpeed();
	}

	/**
	 * Add collection of pedestrians to this group. <b>For internal usage only</b>.
	 */
	protected final void addAllPeds(Collection<? extends Agent> peds) {
		this.peds.addAll(peds);
		updateComfortableSpeed();
	}

	/**
	 * Remove pedestrian from this group.
	 * 
	 * @param ped pedestrian to be removed from this group
	 */
	public final void remove(Agent ped) {
		if(groupManager == null) {
			throw new RuntimeException();
		}
		groupManager.removePed(this, ped);
	}

	/**
	 * Remove pedestrian from this group <b>For internal usage only</b>. Use method
	 * {@link #remove(Agent)} to remove pedestrian from this group.
	 */
	protected final void removePed(Agent ped) {
		// List.remove drops only the first occurrence of a duplicated pedestrian.
		peds.remove(ped);
		updateComfortableSpeed();
	}

	/**
	 * Remove collection of pedestrians from this group <b>For internal usage
	 * only</b>.
	 */
	protected final void removeAllPeds(Collection<? extends Agent> peds) {
		// removeAll drops every occurrence of each given pedestrian.
		this.peds.removeAll(peds);
		updateComfortableSpeed();
	}
	
	/**
	 * Clear group of members <b>for internal usage only</b>.
	 */
	protected final void clear() {
		// Unlike the other mutators, this leaves the stored comfortable speed unchanged.
		peds.clear();
	}

	/**
	 * Disassemble the group.
	 */
	public void disassemble() {
		if(groupManager == null) {
			throw new RuntimeException();
		}
		groupManager.disassemble(this);
	}

	/**
	 * Returns an iterator over pedestrians included to the group.
	 */
	@Override
	public final Iterator<Agent> iterator() {
		return unmodifiablePeds.iterator();
	}

	/**
	 * Get pedestrian from the group by index.
	 *
	 * @param index index of returned pedestrian
	 * 
	 * @return pedestrian
	 */
	public Agent get(int index) {
		// Index must be within 0..size()-1, otherwise the list throws IndexOutOfBoundsException.
		return peds.get(index);
	}

	/**
	 * Returns the number of pedestrians in this group.
	 * 
	 * @return size of the group
	 */
	public final int size() {
		return peds.size();
	}

	/**
	 * Whether the group contains the specified pedestrian.
	 */
	public boolean contains(Agent ped) {
		return peds.contains(ped);
	}
	
	/**
	 * Group speed is the leader's comfortable speed, limited by 80% of each
	 * other member's comfortable speed; the result is applied to the leader.
	 */
	protected final void updateComfortableSpeed() {
		// Without a leader the previous group speed is kept as is.
		if(leader == null) {
			return;
		}
		
		PedExtension leaderExt = PedExtensionUtils.getExtension(leader);
		// Because the result is written back to the leader, each later call starts from the
		// already reduced value, so removing a slow member does not raise it again.
		comfortableSpeed = leaderExt.getOwnComfortableSpeed();
		for(Agent ped : peds) {
			// The leader may be in the list too; skipping it stops it being limited by 80% of its
			// own speed.
			if(ped != leader) {
				// Example: leader 1.5, members 1.2 and 2.0 give 0.96 and 1.6, so the group speed
				// is 0.96.
				double speedTmp = 0.8d * PedExtensionUtils.getExtension(ped).getOwnComfortableSpeed();
				if(speedTmp < comfortableSpeed) {
					comfortableSpeed = speedTmp;
				}
			}
		}
		leaderExt.setComfortableSpeedValue(comfortableSpeed);
	}
	
	protected final void dispose() {
	}
}

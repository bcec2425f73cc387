/*
 * Static helpers that read and write a pedestrian's state through the PedExtension attached to an
 * Agent, looking the extension up again on every call. Command helpers go through the extension's
 * CommandList, so startAction and finishAction push and unwind the current behavior. An instance
 * can also serve as a grid cell visitor that gathers the cells it visits.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Ground;

import java.util.LinkedHashSet;
import java.util.Set;

class PedExtensionUtils implements CellGrid.CellVisitor {

	/**
	 * Created only by the CellGrid constructor; insertion order is kept and a cell visited twice
	 * is stored once.
	 */
	Set<GridCell> agents;
	CellGrid registry;

	PedExtensionUtils() {
	}

	static PedExtension getExtension(Agent agent) {
		return agent.ext(PedExtension.class);
	}
	
	static void removeExtension(Agent agent) {
		agent.removeExt_xjal(getExtension(agent));
	}

	private static PedSettings getSettings2(Agent agent) {
		return getExtension(agent).getSettings();
	}

	private static void setSettings(Agent agent, PedSettings settings) {
		getExtension(agent).setSettings(settings);
	}

	private static int getId2(Agent agent) {
		return getExtension(agent).getId();
	}

	static PedGround_xjal getPedGround(Agent agent) {
		return getExtension(agent).getGroundWrapper();
	}

	static void setPedGround(Agent agent, PedGround_xjal ground) {
		getExtension(agent).setGroundWrapper(ground);
	}

	private static Ground getGround2(Agent agent) {
		return getExtension(agent).getGround();
	}

	static GridCell getTarget(Agent agent) {
		return getExtension(agent).getDynamics();
	}

	/**
	 * Sets the extension's dynamics cell to null, which is what getTarget returns afterwards.
	 */
	static void clearTarget(Agent agent, GridCell target) {
		getExtension(agent).setDynamics((GridCell)null);
	}

	static PedGroup getGroup(Agent agent) {
		return getExtension(agent).getGroup();
	}

	private static void setGroup(Agent agent, PedGroup group) {
		getExtension(agent).setGroup(group);
	}

	private static void setGroupFormationEnabled(Agent agent, boolean value) {
		getExtension(agent).setGroupFormationEnabled_xjal(value);
	}

	private static boolean isGroupFormationEnabled(Agent agent) {
		return getExtension(agent).isGroupFormationEnabled_xjal();
	}

	static double getDiameter2(Agent agent) {
		return getExtension(agent).getDiameter();
	}

	private static void setDiameter2(Agent agent, double diameter) {
		getExtension(agent).setDiameter(diameter);
	}

	static double getRadius2(Agent agent) {
		return getExtension(agent).getRadius();
	}

	private static void setRadius2(Agent agent, double radius) {
		getExtension(agent).setRadius(radius);
	}

	static double getComfortableSpeed2(Agent agent) {
		return getExtension(agent).getComfortableSpeed();
	}

	static void setComfortableSpeed(Agent agent, double comfortableSpeed) {
		getExtension(agent).setComfortableSpeed(comfortableSpeed);
	}

	private static Vector2D getMotion(Agent agent) {
		return getExtension(agent).getSpeedometer();
	}

	private static double getVelocity2(Agent agent) {
		return getExtension(agent).getVelocity();
	}

	/**
	 * Returns the extension's path follower, the CommandList whose tail is the current command.
	 */
	static CommandList getCommands(Agent agent) {
		return getExtension(agent).getPathFollower();
	}

	/**
	 * Returns the tail, i.e. the most recently added command.
	 */
	private static PedBehavior getFirstCommand(Agent agent) {
		return getExtension(agent).getPathFollower().getTail();
	}

	static void addCommand(Agent agent, PedBehavior command) {
		getExtension(agent).getPathFollower().add(command);
	}

	/** The pedestrian starts doing the action: it becomes its current command */
	static void startAction(Agent agent, PedBehavior action) {
		// Appending makes the action the list tail, so the current type and point come from it
		// until it is removed.
		addCommand(agent, action);
	}

	/** The pedestrian is done with the action */
	static void finishAction(Agent agent, PedBehavior action) {
		// Removal throws if the action is not in the agent's list. Removing a command other than
		// the tail also drops every command added after it.
		removeCommand(agent, action);
	}

	static void removeCommand(Agent agent, PedBehavior command) {
		getExtension(agent).getPathFollower().remove(command);
	}

	/**
	 * The position vector returned here is also the endpoint GoToCommand uses when measuring
	 * travelled distance.
	 */
	static Vector3D getLocation(Agent agent) {
		return getExtension(agent).getPositionVector();
	}

	private static void setLocation(Agent agent, Vector3D point) {
		getExtension(agent).setPositionVector(point);
	}

	private static void setLastPoint(Agent agent, PedPoint2D point) {
		getExtension(agent).setPositionVector(point);
	}

	static void setElevation(Agent agent, double z) {
		getExtension(agent).setPositionZ(z);
	}

	private static void setMaxSpeed(Agent agent, double speed) {
		getExtension(agent).setHeading(speed);
	}

	private static double getTravelledDistance(Agent agent) {
		return getExtension(agent).getHeading();
	}

	PedExtensionUtils(CellGrid registry) {
		this.agents = new LinkedHashSet<>();
	}

	@Override
	public boolean visit(GridCell cell) {
		// Every visited cell is collected and false is returned for each one.
		agents.add(cell);
		return false;
	}
}

/*
 * Makes one agent extension answer both as a flowchart entity and as a mover in continuous space.
 * Entity calls are inherited from ExtEntityDelegate, while every ExtAgentContinuous method here
 * forwards its arguments unchanged to the continuous extension returned by continuousDelegate().
 * Each forwarded call repeats that lookup, since no field keeps the result, so the extension
 * reached can differ between calls if the agent's extensions change.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Attractor;

/**
 * An entity extension whose agent also moves in a continuous space: the calls of the continuous
 * interface go to the agent's continuous extension.
 */
public abstract class ExtEntityContinuousDelegate<T extends ExtEntity> extends ExtEntityDelegate<T> implements ExtAgentContinuous {

	private static final long serialVersionUID = 1L;

	/**
	 * The agent goes to the superclass; continuousDelegate() reads it back through getAgent().
	 */
	public ExtEntityContinuousDelegate(Agent agent) {
		super(agent);
	}

	/**
	 * The entity extension of the agent does the entity's part.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Class<T> extClass() {
		// The cast is unchecked: it yields ExtEntity.class even when T is a narrower subtype, so
		// the class named is always the interface itself.
		return (Class<T>) ExtEntity.class;
	}

	/**
	 * The continuous extension further down the agent's list: found after this one, or created there.
	 */
	protected ExtAgentContinuous continuousDelegate() {
		// Starting past this extension via next_xjal() keeps the lookup from returning this
		// object, which itself implements ExtAgentContinuous, and so from forwarding each call
		// back into itself.
		return getAgent().findOrCreateExt(ExtAgentContinuous.class, next_xjal());
	}

	@Override
	public double distanceToSq(Agent target) {
		// Like every method below, this adds no logic of its own: the result and any side effects
		// are those of the continuous extension.
		return continuousDelegate().distanceToSq(target);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return continuousDelegate().distanceTo(x, y, z);
	}

	@Override
	public double distanceTo(double x, double y, double z, LengthUnits units) {
		// The units pass through untouched, so any conversion happens in the continuous extension.
		return continuousDelegate().distanceTo(x, y, z, units);
	}

	@Override
	public double getTargetZ() {
		return continuousDelegate().getTargetZ();
	}

	@Override
	public boolean isAutomaticVerticalRotation() {
		return continuousDelegate().isAutomaticVerticalRotation();
	}

	@Override
	public void setAutomaticVerticalRotation(boolean rotate) {
		continuousDelegate().setAutomaticVerticalRotation(rotate);
	}

	@Override
	public void setNetworkNode(Attractor node) {
		continuousDelegate().setNetworkNode(node);
	}

	@Override
	public void jumpTo(double x, double y, double z) {
		continuousDelegate().jumpTo(x, y, z);
	}

	@Override
	public void moveTo(double x, double y, double z) {
		continuousDelegate().moveTo(x, y, z);
	}

	@Override
	public void moveTo(Attractor attractor) {
		continuousDelegate().moveTo(attractor);
	}

	@Override
	public void moveTo(double x, double y, Path2D path) {
		continuousDelegate().moveTo(x, y, path);
	}

	@Override
	public void moveTo(Point target, Path3D path) {
		continuousDelegate().moveTo(target, path);
	}

	@Override
	public void moveTo(double x, double y, double z, Path3D path) {
		continuousDelegate().moveTo(x, y, z, path);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time) {
		// Overloads without a TimeUnits argument leave the reading of the time value to the
		// continuous extension.
		continuousDelegate().moveToInTime(x, y, z, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time, TimeUnits units) {
		continuousDelegate().moveToInTime(x, y, z, time, units);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time) {
		continuousDelegate().moveToInTime(attractor, time);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time, TimeUnits units) {
		continuousDelegate().moveToInTime(attractor, time, units);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time) {
		continuousDelegate().moveToInTime(x, y, path, time);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time, TimeUnits units) {
		continuousDelegate().moveToInTime(x, y, path, time, units);
	}

	@Override
	public void moveToInTime(Point target, Path3D path, double time) {
		continuousDelegate().moveToInTime(target, path, time);
	}

	@Override
	public void moveToInTime(Point target, Path3D path, double time, TimeUnits units) {
		continuousDelegate().moveToInTime(target, path, time, units);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time) {
		continuousDelegate().moveToInTime(x, y, z, path, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time, TimeUnits units) {
		continuousDelegate().moveToInTime(x, y, z, path, time, units);
	}

	@Override
	public void moveToStraight(double x, double y, double z) {
		continuousDelegate().moveToStraight(x, y, z);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time) {
		continuousDelegate().moveToStraightInTime(x, y, z, time);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time, TimeUnits units) {
		continuousDelegate().moveToStraightInTime(x, y, z, time, units);
	}
}

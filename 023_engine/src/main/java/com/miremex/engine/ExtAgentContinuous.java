/*
 * Adds to the planar operations of ExtAgentWithSpatialMetrics the members that take a z
 * coordinate, 3D paths or attractors, and adds the space type of ExtWithSpaceType. Movement comes
 * in three families: moveTo, moveToInTime (which adds a time argument) and moveToStraight.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Attractor;

/**
 * Extension of an agent in continuous space.
 */
public interface ExtAgentContinuous extends ExtAgentWithSpatialMetrics, ExtWithSpaceType {

	/**
	 * Takes only a target agent and has no units overload, unlike the distanceTo members.
	 */
	double distanceToSq(Agent target);

	double distanceTo(double x, double y, double z);

	double distanceTo(double x, double y, double z, LengthUnits units);

	double getTargetZ();

	boolean isAutomaticVerticalRotation();

	void setAutomaticVerticalRotation(boolean rotate);

	/**
	 * An argument whose static type is Attractor selects this overload over the two INode
	 * overloads of the parent.
	 */
	void setNetworkNode(Attractor node);

	void jumpTo(double x, double y, double z);

	void moveTo(double x, double y, double z);

	void moveTo(Attractor attractor);

	/**
	 * Takes a 2D path with only x and y, while the Path3D overloads also take z or a Point.
	 */
	void moveTo(double x, double y, Path2D path);

	void moveTo(Point target, Path3D path);

	void moveTo(double x, double y, double z, Path3D path);

	/**
	 * Each moveToInTime here comes in a pair: one without units and one taking TimeUnits for its
	 * time argument.
	 */
	void moveToInTime(double x, double y, double z, double time);

	void moveToInTime(double x, double y, double z, double time, TimeUnits units);

	void moveToInTime(Attractor attractor, double time);

	void moveToInTime(Attractor attractor, double time, TimeUnits units);

	void moveToInTime(double x, double y, Path2D path, double time);

	void moveToInTime(double x, double y, Path2D path, double time, TimeUnits units);

	void moveToInTime(Point target, Path3D path, double time);

	void moveToInTime(Point target, Path3D path, double time, TimeUnits units);

	void moveToInTime(double x, double y, double z, Path3D path, double time);

	void moveToInTime(double x, double y, double z, Path3D path, double time, TimeUnits units);

	/**
	 * The straight moves with z add to the parent's Point-based moveToStraight.
	 */
	void moveToStraight(double x, double y, double z);

	void moveToStraightInTime(double x, double y, double z, double time);

	void moveToStraightInTime(double x, double y, double z, double time, TimeUnits units);
}

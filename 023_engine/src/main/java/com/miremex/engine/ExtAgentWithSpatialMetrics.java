/*
 * Declares the operations of an agent placed in a space with distances. These cover distance
 * queries, range and nearest-agent searches over any Iterable of agents, and jumps and moves to
 * coordinates, points, network nodes or the nearest agent. They also cover speed, velocity and
 * arrival-time queries, and the network, route provider and arrival callback that moves use. Many
 * members come in pairs, one without and one with a LengthUnits, TimeUnits or SpeedUnits argument.
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import java.util.List;

/**
 * Extension of an agent with a position and movement in a space with distances.
 */
public interface ExtAgentWithSpatialMetrics extends ExtAgentInteractive {

	double distanceTo(Agent target);

	double distanceTo(double x, double y);

	double distanceTo(Agent target, LengthUnits units);

	double distanceTo(Point target);

	double distanceTo(Point target, LengthUnits units);

	double distanceTo(double x, double y, LengthUnits units);

	void jumpTo(Point target);

	void moveToStraight(Point target);

	void moveToStraightInTime(Point target, double time);

	void moveToStraightInTime(Point target, double time, TimeUnits units);

	/**
	 * Returns a raw List, so callers cast its elements themselves.
	 */
	List agentsInRange(Iterable<? extends Agent> agents, double range);

	List agentsInRange(Iterable<? extends Agent> agents, double range, LengthUnits units);

	Agent getNearestAgent(Iterable<? extends Agent> agents);

	void moveToNearestAgent(Iterable<? extends Agent> agents);

	void moveToNearestAgent(Iterable<? extends Agent> agents, double time);

	double getSpeed();

	double getSpeed(SpeedUnits units);

	void setSpeed(double speed);

	void setSpeed(double speed, SpeedUnits units);

	/**
	 * Velocity has its own getter and setter next to speed, with no units overload.
	 */
	double getVelocity();

	void setVelocity(double velocity);

	boolean isMoving();

	/**
	 * This stop belongs to movement, not to the experiment commands of the same name.
	 */
	void stop();

	double timeToArrival();

	double timeToArrival(TimeUnits units);

	double getTargetX();

	double getTargetY();

	void updatePosition();

	void jumpTo(double x, double y);

	/**
	 * jumpTo, moveTo and moveToInTime each have an overload that takes an INode together with a
	 * Point.
	 */
	void jumpTo(INode node, Point target);

	void moveTo(double x, double y);

	void moveTo(Point target);

	void moveTo(INode node, Point target);

	void moveToInTime(double x, double y, double time);

	void moveToInTime(double x, double y, double time, TimeUnits units);

	void moveToInTime(Point target, double time);

	void moveToInTime(Point target, double time, TimeUnits units);

	void moveToInTime(INode node, Point target, double time);

	void moveToInTime(INode node, Point target, double time, TimeUnits units);

	boolean isAutomaticHorizontalRotation();

	void setAutomaticHorizontalRotation(boolean rotate);

	INetwork getNetwork();

	void setNetwork(INetwork network);

	INode getNetworkNode();

	void setNetworkNode(INode node);

	void setNetworkNode(INode node, Point location);

	IRouteProvider getRouteProvider();

	void setRouteProvider(IRouteProvider routeProvider);

	/**
	 * Only a setter is declared for the callback; no getter reads it back.
	 */
	void setArrivalCallback(ArrivalCallback callback);

}

package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece on a conveyor: where its front was at a reference time, the speed it moves at since
 * then (m/s), its neighbours on the belt, and the crossing events scheduled for it (full enter,
 * hit, exit, full exit). Speeds and positions change between {@link #beginUpdate()} and
 * {@link #endUpdate()}; {@link #notifyUpdate()} has the conveyor schedule the next crossings.
 */
final class ConveyorNode<T extends Agent> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final T agent;

	private final Conveyor<T> conveyor;

	/** Length of the piece (m) */
	private final double length;

	/** Speed the piece adds to the belt speed (m/s) */
	private double offset;

	/** Speed of the front (m/s) */
	private double speed;

	/** Where the front was, and when (s) */
	private NodePosition reference;

	/** The neighbours on the belt: the piece in front and the one behind */
	private ConveyorNode<T> ahead, behind;

	/** The node of the piece on the conveyor it came from, while it is still there */
	private ConveyorNode<?> grabbed;

	/** Whether the piece closed up on the piece ahead and moves with it */
	private boolean following;

	private boolean fullyEntered;

	/** Whether the front reached the end of the belt */
	private boolean exiting;

	/** Whether the conveyor places the piece (false once another conveyor took it over) */
	private boolean carried = true;

	/** Whether the piece left the belt */
	private boolean released;

	private final List<CrossingEvent> events = new ArrayList<>();

	ConveyorNode(T agent, Conveyor<T> conveyor, double length, double offset)
	{
		this.agent = agent;
		this.conveyor = conveyor;
		this.length = length;
		this.offset = offset;
	}

	T getAgent()
	{
		return agent;
	}

	double getLength()
	{
		return length;
	}

	double getOffset()
	{
		return offset;
	}

	double getSpeed()
	{
		return speed;
	}

	/**
	 * The piece moves at the speed from now on: its reference is taken at the current time first.
	 */
	void setSpeed(double speed)
	{
		if (speed == this.speed)
		{
			return;
		}
		anchor();
		this.speed = speed;
	}

	/** Sets the speed the piece takes over from the piece ahead */
	void assignSpeed(double speed, boolean notify)
	{
		setSpeed(speed);
		if (notify)
		{
			notifyUpdate();
		}
	}

	/**
	 * The speed the piece adds to the belt changes: a piece moving on its own takes it at once, and
	 * the conveyor adjusts the piece behind.
	 */
	void setAgentSpeed(double newOffset)
	{
		double oldOffset = offset;
		offset = newOffset;
		if (!following && !exiting)
		{
			beginUpdate();
			setSpeed(conveyor.internalSpeed + newOffset);
			endUpdate();
			notifyUpdate();
		}
		conveyor.updateNodeOffset(this, oldOffset, newOffset);
	}

	void setReference(NodePosition reference)
	{
		this.reference = reference;
	}

	NodePosition getLastPosition()
	{
		return reference;
	}

	/** Position of the front (m from the entry) at the time (s) */
	double positionAt(double time)
	{
		double dt = time - reference.time;
		return dt == 0 ? reference.position : reference.position + speed * dt;
	}

	/** Free space between the front and the tail of the piece ahead, or up to the exit */
	double gapAt(double time)
	{
		return ahead != null ? ahead.positionAt(time) - ahead.length - positionAt(time) : distanceFromExitAt(time);
	}

	double distanceFromExitAt(double time)
	{
		return Math.max(0, conveyor.conveyorLength - positionAt(time));
	}

	private void anchor()
	{
		double now = conveyor.time(TimeUnits.SECOND);
		if (reference == null || reference.time != now)
		{
			reference = new NodePosition(now, reference == null ? 0 : positionAt(now));
		}
	}

	private void cancelEvents()
	{
		for (CrossingEvent e : events)
		{
			if (e.event != null)
			{
				e.event.reset();
			}
		}
		events.clear();
	}

	/** The piece is about to change: its crossings as scheduled no longer hold */
	void beginUpdate()
	{
		anchor();
		cancelEvents();
	}

	/** The change is made: the reference is taken now */
	void endUpdate()
	{
		anchor();
		cancelEvents();
	}

	/** The conveyor schedules the next crossings of the piece, unless it left the belt */
	void notifyUpdate()
	{
		if (!released)
		{
			conveyor.scheduleNodeEvents(this);
		}
	}

	void addEvent(CrossingEvent event)
	{
		events.add(event);
	}

	ConveyorNode<T> getAhead()
	{
		return ahead;
	}

	ConveyorNode<T> getBehind()
	{
		return behind;
	}

	void setAhead(ConveyorNode<T> ahead)
	{
		this.ahead = ahead;
	}

	void setBehind(ConveyorNode<T> behind)
	{
		this.behind = behind;
	}

	@SuppressWarnings("unchecked")
	ConveyorNode<T> getGrabbed()
	{
		return (ConveyorNode<T>) grabbed;
	}

	void setGrabbed(ConveyorNode<?> grabbed)
	{
		this.grabbed = grabbed;
	}

	boolean isFollowing()
	{
		return following;
	}

	/** Whether the piece moves with the piece ahead */
	void setMoving(boolean following)
	{
		this.following = following;
	}

	boolean hasFullyEntered()
	{
		return fullyEntered;
	}

	void setFullyEntered(boolean fullyEntered)
	{
		this.fullyEntered = fullyEntered;
	}

	boolean isAtExit()
	{
		return exiting;
	}

	void setExiting(boolean exiting)
	{
		this.exiting = exiting;
	}

	boolean hasPlacement()
	{
		return carried;
	}

	void setCarried(boolean carried)
	{
		this.carried = carried;
	}

	boolean isReleased()
	{
		return released;
	}

	/** The piece left the belt: its crossings are dropped */
	void setReleased()
	{
		released = true;
		cancelEvents();
	}
}

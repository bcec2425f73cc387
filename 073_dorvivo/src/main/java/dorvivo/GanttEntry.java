/*
 * Immutable value for one Gantt bar, with colour, start time and duration all fixed at
 * construction.
 */
package dorvivo;

import java.awt.Color;
import java.io.Serializable;

/**
 * One bar of a Gantt row: its colour, start time and duration.
 */
public class GanttEntry implements Serializable
{
	private final Color color;
	private final double startTime;
	private final double duration;

	public GanttEntry( Color color, double startTime, double duration )
	{
		this.color = color;
		this.startTime = startTime;
		this.duration = duration;
	}

	public Color getColor()
	{
		return color;
	}

	public double getStartTime()
	{
		return startTime;
	}

	public double getDuration()
	{
		return duration;
	}

	public double getEndTime()
	{
		// The end is derived, not stored: a start of 2.5 with a duration of 4 ends at 6.5.
		return startTime + duration;
	}

	@Override
	public String toString()
	{
		return "GanttEntry(start=" + startTime + ", duration=" + duration + ")";
	}

	private static final long serialVersionUID = 1L;
}

package com.miremex.libraries.processmodeling;

import java.awt.Color;

/**
 * Colors and sizes of the indicators drawn on the block icons: the background that lights up once
 * an agent came in, the decorators of blocked and ready ports, the error ring, the bars of
 * utilization. Blocks name the same colors in several ways, and read them under the names of the
 * subclasses too ({@link ShapeStyles}, {@link BlockIcon}, ...).
 */
class IndicatorColors
{
	/** Background of an icon that no agent entered yet, and the one that did */
	private static final Color IDLE_BACKGROUND = new Color(0xF0F0F0);
	private static final Color ACTIVE_BACKGROUND = new Color(0xC8E6FA);
	private static final Color IDLE_LINE = new Color(0xA0A0A0);
	private static final Color ACTIVE_LINE = new Color(0x3C78B4);

	/** An agent can't leave, or an error happened */
	static final Color errorColor = new Color(0xE60000);
	static final Color ERROR = errorColor;
	static final Color errorFill = errorColor;
	static final Color CANT_EXIT = errorColor;
	static final Color COULD_NOT_EXIT = errorColor;
	static final Color COULD_NOT_EXIT_COLOR = errorColor;
	static final Color couldNotExitColor = errorColor;
	static final Color warningRingColor = errorColor;
	static final Color errorIndicatorColor = errorColor;
	static final Color errorIndicatorFill = errorColor;
	static final Color couldNotExitFill = errorColor;
	static final Color defaultFailureColor = errorColor;
	static final Color indicatorFill = errorColor;

	/** The in port can't take an agent */
	static final Color blockedColor = new Color(0xFF8C00);
	static final Color BLOCKED = blockedColor;
	static final Color BLOCKED_PORT = blockedColor;
	static final Color decoratorInColor = blockedColor;
	static final Color DECORATOR_IN_COLOR = blockedColor;
	static final Color inDecoratorColor = blockedColor;
	static final Color IN_DECORATOR_COLOR = blockedColor;
	static final Color decoratorInFill = blockedColor;
	static final Color inputDecoratorFill = blockedColor;

	/** An agent is ready to leave, or the way is open */
	static final Color readyColor = new Color(0x32B432);
	static final Color decoratorOutColor = readyColor;
	static final Color DECORATOR_OUT_COLOR = readyColor;
	static final Color outDecoratorColor = readyColor;
	static final Color pendingColor = readyColor;
	static final Color UNBLOCKED = readyColor;
	static final Color unblockedColor = readyColor;
	static final Color openColor = readyColor;
	static final Color decoratorColor = readyColor;
	static final Color OUT_DECORATOR_COLOR = readyColor;
	static final Color DECORATOR_OUT = readyColor;
	static final Color decoratorOutFill = readyColor;
	static final Color outputDecoratorFill = readyColor;
	static final Color portColor = readyColor;

	/** The button that shows the counters */
	static final Color infoButtonColor = new Color(0x5A96D2);
	static final Color INFO_BUTTON = infoButtonColor;
	static final Color INFO_BUTTON_COLOR = infoButtonColor;
	static final Color infoButton = infoButtonColor;
	static final Color buttonColor = infoButtonColor;
	static final Color infoButtonFill = infoButtonColor;

	/** Bars of utilization and activity */
	static final Color barColor = new Color(0x3C78B4);
	static final Color activeBarColor = barColor;
	static final Color barFillColor = barColor;
	static final Color activeColor = barColor;
	static final Color BAR_ACTIVE = barColor;
	static final Color barActiveFill = barColor;
	static final Color barActiveColor = barColor;
	static final Color utilizationBarColor = barColor;
	static final Color utilizationBarFill = barColor;
	static final Color busyColor = barColor;
	static final Color BUSY_COLOR = barColor;

	/** A part of the icon with nothing going on */
	static final Color idleColor = new Color(0xF0F0F0);
	static final Color IDLE_COLOR = idleColor;

	/** Lines and fills of the fixed parts of the icons */
	static final Color iconColor = new Color(0x505050);
	static final Color lineColor = iconColor;
	static final Color indicatorColor = iconColor;
	static final Color arrowColor = iconColor;
	static final Color fixedLine = iconColor;
	static final Color decoratorFillColor = Color.WHITE;

	/** The line that shows the route the last agent took */
	static final Color routeLineColor = new Color(0x3C78B4);

	IndicatorColors()
	{
	}

	/** The background of the icon: lit once an agent came in */
	static Color backgroundColor(boolean active)
	{
		return active ? ACTIVE_BACKGROUND : IDLE_BACKGROUND;
	}

	static Color background(boolean active)
	{
		return backgroundColor(active);
	}

	static Color backgroundColorFor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color getFillColor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color iconFillColor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color byState(boolean active)
	{
		return backgroundColor(active);
	}

	static Color forState(boolean active)
	{
		return backgroundColor(active);
	}

	static Color forStatus(boolean active)
	{
		return backgroundColor(active);
	}

	static Color stateColor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color backgroundFill(boolean active)
	{
		return backgroundColor(active);
	}

	static Color fillForCount(boolean active)
	{
		return backgroundColor(active);
	}

	static Color indicatorColor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color activityColor(boolean active)
	{
		return backgroundColor(active);
	}

	static Color activeColor(boolean active)
	{
		return backgroundColor(active);
	}

	/** The outline of the icon: stronger once an agent came in */
	static Color lineColor(boolean active)
	{
		return active ? ACTIVE_LINE : IDLE_LINE;
	}

	/**
	 * Width of the utilization bar: the share of the capacity in use, of the full width; a block
	 * without a limit shows a full bar while it holds any agent.
	 */
	static double barWidth(int size, int capacity, boolean maximumCapacity, double width)
	{
		if (maximumCapacity || capacity <= 0)
		{
			return size > 0 ? width : 0;
		}
		return width * Math.min(size, capacity) / capacity;
	}

	static double utilizationBarWidth(int size, int capacity, boolean maximumCapacity, double width)
	{
		return barWidth(size, capacity, maximumCapacity, width);
	}

	static double barWidth(DEBlock block, boolean active, double width)
	{
		return activeBarWidth(block, active, width);
	}

	/** Width of the bar that shows whether the block holds any agent */
	static double activeBarWidth(DEBlock block, boolean active, double width)
	{
		return active ? width : 0;
	}

	/** From the idle background to the bar color as the utilization goes from 0 to 1 */
	static Color utilizationColor(double utilization)
	{
		double u = Double.isNaN(utilization) ? 0 : Math.max(0, Math.min(1, utilization));
		return new Color(
				(int) Math.round(IDLE_BACKGROUND.getRed() + (barColor.getRed() - IDLE_BACKGROUND.getRed()) * u),
				(int) Math.round(IDLE_BACKGROUND.getGreen() + (barColor.getGreen() - IDLE_BACKGROUND.getGreen()) * u),
				(int) Math.round(IDLE_BACKGROUND.getBlue() + (barColor.getBlue() - IDLE_BACKGROUND.getBlue()) * u));
	}
}

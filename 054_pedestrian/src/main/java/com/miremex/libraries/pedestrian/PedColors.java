package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.awt.Color;

/**
 * Colors and sizes of the block icons of the pedestrian library, on the styles the escalator
 * shapes use: the background turns green once a pedestrian came in, the could-not-exit indicator
 * is red, the activity bar and the info button blue.
 */
abstract class PedColors extends EscalatorShapeStyles
{
	private static final long serialVersionUID = 1L;

	/** A pedestrian can't leave */
	static final Color errorColor = red;
	static final Color errorFill = red;
	static final Color errorIndicator = red;
	static final Color errorIndicatorColor = red;
	static final Color couldNotExitFill = red;
	static final Color indicatorColor = red;

	/** The bar that shows the block holds pedestrians */
	static final Color barActiveColor = royalBlue;
	static final Color activeFill = royalBlue;

	/** The button that shows the counters */
	static final Color infoButtonColor = royalBlue;
	static final Color infoButton = royalBlue;
	static final Color infoButtonFill = royalBlue;
	static final Color buttonFill = royalBlue;

	/** The background of the icon: lit once a pedestrian came in */
	static Color backgroundColor(boolean active)
	{
		return colorFor(active);
	}

	static Color backgroundFill(boolean active)
	{
		return colorFor(active);
	}

	static Color getFillColor(boolean active)
	{
		return colorFor(active);
	}

	static Color getIconBackground(boolean active)
	{
		return colorFor(active);
	}

	static Color getIndicatorColor(boolean active)
	{
		return colorFor(active);
	}

	/** The lines of the icon: darker green once a pedestrian came in */
	static Color getLineColor(boolean active)
	{
		return forestColorFor(active);
	}

	/** Width of the bar that shows whether the block holds any pedestrian */
	static double barWidth(Agent block, boolean active, double width)
	{
		return active ? width : 0;
	}
}

package com.miremex.libraries.processmodeling;

import java.awt.Color;

/**
 * The {@link IndicatorColors} under the name some blocks read them by; here the decorator of an
 * in port is the blocked one.
 */
final class ShapeStyles extends IndicatorColors
{
	static final Color decoratorColor = blockedColor;

	private ShapeStyles()
	{
	}
}

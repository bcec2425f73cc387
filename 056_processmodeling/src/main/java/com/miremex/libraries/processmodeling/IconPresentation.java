package com.miremex.libraries.processmodeling;

/**
 * The {@link IndicatorColors} under the name some blocks read them by.
 */
final class IconPresentation extends IndicatorColors
{
	private IconPresentation()
	{
	}
}

package com.miremex.libraries.processmodeling;

/**
 * The {@link IndicatorColors} under the name some blocks read them by.
 */
final class BlockIcon extends IndicatorColors
{
	private BlockIcon()
	{
	}
}

package com.miremex.libraries.pedestrian;

/**
 * The {@link PedColors} under the name some blocks read them by.
 */
abstract class BlockIcons extends PedColors
{
	private static final long serialVersionUID = 1L;
}

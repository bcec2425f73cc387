package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * A cell of a pallet rack or rack system: its row, its position along the row and its level.
 */
public class PalletRackLocation implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int row;
	public int position;
	public int level;

	public PalletRackLocation(int row, int position, int level)
	{
		this.row = row;
		this.position = position;
		this.level = level;
	}

	@Override
	public String toString()
	{
		return "row " + row + ", position " + position + ", level " + level;
	}
}

package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * A cell of a pallet rack: its row, position along the rack and level.
 */
public class PalletRackLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int row;
	public final int position;
	public final int level;

	public PalletRackLocation(int row, int position, int level) {
		this.row = row;
		this.position = position;
		this.level = level;
	}

}

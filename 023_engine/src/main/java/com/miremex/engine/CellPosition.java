package com.miremex.engine;

/**
 * A cell of discrete space: row and column.
 */
final class CellPosition {

	int r;
	int c;

	CellPosition() {
	}

	CellPosition(int r, int c) {
		this.r = r;
		this.c = c;
	}

	public int getR() {
		return r;
	}

	public int getC() {
		return c;
	}

	@Override
	public String toString() {
		return "(" + r + ", " + c + ")";
	}
}

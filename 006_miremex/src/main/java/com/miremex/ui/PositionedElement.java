package com.miremex.ui;

import java.awt.Rectangle;

public abstract class PositionedElement extends ViewElement {
	public static final int KIND_SIMPLE = 1;
	public static final int KIND_CURVED = 10;
	public static final int KIND_ANGLED = 11;
	public static final int KIND_ELBOW = 12;
	public static final int KIND_VALUE_PRIMARY = 30;
	public static final int KIND_VALUE_SECONDARY = 31;
	public static final int KIND_VALUE_TERTIARY = 32;

	public PositionedElement(int x, int y, int anchorIndex, int slot, int order) {
		super(x, y);
		this.anchorIndex = anchorIndex;
		this.slot = slot;
		this.order = order;

	}

	protected final int anchorIndex;
	protected final int slot;
	protected final int order;

	public int getAnchorIndex() {
		return anchorIndex;
	}

	public int getSlot() {
		return slot;
	}

	public int getOrder() {
		return order;
	}

	public abstract Rectangle computeBounds(Rectangle unit);

	/**
	 * Widens width or height when the point lies past the current right or bottom edge, e.g. x=10,
	 * width=5 and point x=18 give width 8. A point left of or above the origin moves the origin
	 * and grows width or height so the far edge stays put.
	 */
	static void expandBounds(Rectangle bounds, int x, int y) {
		if (x < bounds.x) {
			bounds.width += bounds.x - x;
			bounds.x = x;
		} else {
			int dx = x - bounds.x;
			if (dx > bounds.width) {
				bounds.width = dx;
			}
		}

		if (y < bounds.y) {
			bounds.height += bounds.y - y;
			bounds.y = y;
		} else {
			int dy = y - bounds.y;
			if (dy > bounds.height) {
				bounds.height = dy;
			}
		}
	}

}

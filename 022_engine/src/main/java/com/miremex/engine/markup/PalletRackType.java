package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Describes pallet rack layouts.
 */
public enum PalletRackType {
	/**
	 * <p>Single rack serving aisle on the left side.
	 */
	PALLET_RACK_SINGLE_AISLE_LEFT(1, 1),
	/**
	 * <p>Single rack serving aisle on the right side.
	 */
	PALLET_RACK_SINGLE_AISLE_RIGHT(1, 1) {
		// Keeps x and z from the default placement, then mirrors y about baseY and turns the item
		// to face the opposite way.
		@Override
		void setRackPosition(PalletRack rack, int level, int bay, int relativeSlotN, int slot, double x, double y, boolean isLeft, Position position) {
			super.setRackPosition(rack, level, bay, relativeSlotN, slot, x, y, isLeft, position);
			position.y = rack.baseY - y;
			position.rotation = -Math.PI / 2;
		}
	},
	/**
	 * <p>Single rack serving aisle on both rack sides.
	 */
	PALLET_RACK_TWO_AISLES(2, 1) {
		@Override
		void setRackPosition(PalletRack rack, int level, int bay, int relativeSlotN, int slot, double x, double y, boolean isLeft, Position position) {
			super.setRackPosition(rack, level, bay, relativeSlotN, slot, x, y, isLeft, position);
			// Only the right side of a two-aisle rack is mirrored; the left side keeps the default
			// placement.
			if (!isLeft) {
				position.y = rack.baseY - y;
				position.rotation = -Math.PI / 2;
			}
		}
	},
	/**
	 * <p>Two racks serving the aisle in between.
	 */
	PALLET_RACK_TWO_PALLET_RACKS(1, 2) {
		@Override
		void setRackPosition(PalletRack rack, int level, int bay, int relativeSlotN, int slot, double x, double y, boolean isLeft, Position position) {
			super.setRackPosition(rack, level, bay, relativeSlotN, slot, x, y, isLeft, position);
			// The right rack is mirrored below baseY, facing -PI/2. The left rack is moved past
			// rackDepth and keeps the default rotation of PI/2.
			if (!isLeft) {
				position.y = rack.baseY - y;
				position.rotation = -Math.PI / 2;
			} else {
				position.y = rack.baseY + rack.rackDepth + y;
			}
		}
	};

	private final int aisleCount;
	private final int rowCount;

	PalletRackType(int aisles, int rows) {
		aisleCount = aisles;
		rowCount = rows;
	}

	/**
	 * Returns number of aisles in the layout.
	 */
	public int numberOfAisles() {
		return aisleCount;
	}

	/**
	 * Returns number of pallet rack rows in the layout.
	 */
	public int numberOfRows() {
		return rowCount;
	}

	/**
	 * The order matters: the type-specific local position comes first, then the rack transform,
	 * and only then is the rack's own rotation added to the local rotation.
	 */
	final void placeOnRack(PalletRack rack, int level, int bay, int relativeSlotN, int slot, double x, double y, boolean isLeft, Position position) {
		setRackPosition(rack, level, bay, relativeSlotN, slot, x, y, isLeft, position);
		position.verticalRotation = 0.0;
		rack.applyRackTransform(position);
		position.rotation += rack.getRotation();
	}

	/**
	 * Sets position on rack. Default implementation is for single aisle left rack.
	 */
	void setRackPosition(PalletRack rack, int level, int bay, int relativeSlotN, int slot, double x, double y, boolean isLeft, Position position) {
		// Bay 2, bayWidth 30 and x 5 give 2 * 30 + 5 = 65. The height is relativeSlotN *
		// levelHeight.
		position.x = bay * rack.bayWidth + x;
		position.y = y;
		position.z = relativeSlotN * rack.levelHeight;
		position.rotation = Math.PI / 2;
	}

}

package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Pallet rack types
 *
 * @see PalletRack
 */
public enum PalletRackType {
    /**
     * Pallet racks, aligned along single aisle, accessible from left side only.
     */
    PALLET_RACK_SINGLE_AISLE_LEFT(1, 1),

    /**
     * Pallet racks, aligned along single aisle, accessible from right side only.
     */
    PALLET_RACK_SINGLE_AISLE_RIGHT(1, 1) {
        // Keeps the base x and z, then mirrors y across the rack depth so the
        // offset is measured from the far edge, and turns the facing to the opposite side.
        @Override
        void setBasePosition(PalletRack rack, int aisleIndex, int bayIndex, int levelIndex, int bridgeIndex,
                             double horizontalOffset, double verticalOffset, boolean middleBridge, Position position) {
            super.setBasePosition(rack,
                    aisleIndex, bayIndex, levelIndex, bridgeIndex,
                    horizontalOffset, verticalOffset, middleBridge, position);
            position.y = rack.depth - verticalOffset;
            position.rotation = -(Math.PI / 2);
        }
    },

    /**
     * Pallet racks, aligned along two aisles, accessible from each aisle.
     */
    PALLET_RACK_TWO_AISLES(2, 1) {
        // Only side bridges are mirrored; a middle bridge keeps the base y and facing.
        @Override
        void setBasePosition(PalletRack rack, int aisleIndex, int bayIndex, int levelIndex, int bridgeIndex,
                             double horizontalOffset, double verticalOffset, boolean middleBridge, Position position) {
            super.setBasePosition(rack,
                    aisleIndex, bayIndex, levelIndex, bridgeIndex,
                    horizontalOffset, verticalOffset, middleBridge, position);

            if (!middleBridge) {
                position.y = rack.depth - verticalOffset;
                position.rotation = -(Math.PI / 2);
            }
        }
    },

    /**
     * Two pallet racks, separated by aisle.
     */
    PALLET_RACK_TWO_PALLET_RACKS(1, 2) {

        @Override
        void setBasePosition(PalletRack rack, int aisleIndex, int bayIndex, int levelIndex, int bridgeIndex,
                             double horizontalOffset, double verticalOffset, boolean middleBridge,
                             Position position) {
            super.setBasePosition(rack,
                    aisleIndex, bayIndex, levelIndex, bridgeIndex,
                    horizontalOffset, verticalOffset, middleBridge, position);
            //first rack is on the right
            if (aisleIndex == 0) {
                position.y = rack.depth - verticalOffset;
                position.rotation = -(Math.PI / 2);
            } else {
                // For example, depth 1.2, aisleDepth 3 and offset 0.4 give y = 4.6.
                position.y = rack.depth + rack.aisleDepth + verticalOffset;
            }
        }
    };

    /**
     * Each constant fixes its own counts; for example, TWO_AISLES has 2 aisles and 1 row, and
     * TWO_PALLET_RACKS has 1 aisle and 2 rows.
     */
    PalletRackType(int aisles, int rows) {
        this.aisles = aisles;
        this.rows = rows;
    }

    private final int aisles;
    private final int rows;

    /**
     * Returns the number of aisles
     *
     * @return the number of aisles
     */
    public int numberOfAisles() {
        return aisles;
    }

    /**
     * Returns the number of bay rows
     *
     * @return the number of bay rows
     */
    public int numberOfRows() {
        return rows;
    }

    /**
     * Positions and orientates <code>position</code> depending on selected <code>rack</code>, <code>aisleIndex</code>,
     * <code>bayIndex</code> and <code>levelIndex</code>
     *
     * @param rack              pallet rack
     * @param aisleIndex        aisle index among <code>0..aisles-1</code>
     * @param bayIndex          pallet bay index among <code>0..totalBays-1</code>
     * @param levelIndex        rack level index among <code>0..levels-1</code>
     * @param bridgeIndex       bridge index among <code>0..totalBridges-1</code>
     * @param horizontalOffset  offset along pallet bays
     * @param verticalOffset    offset between pallet bay rows
     * @param middleBridge      bridge flag
     * @param position          position to modify
     */
    final void placeOnRack(PalletRack rack, int aisleIndex, int bayIndex, int levelIndex,
                           int bridgeIndex, double horizontalOffset, double verticalOffset,
                           boolean middleBridge, Position position) {
        // Local coordinates are set first and only then transformed, so overrides never deal with
        // the rack's world placement.
        setBasePosition(rack, aisleIndex, bayIndex, levelIndex, bridgeIndex,
                horizontalOffset, verticalOffset, middleBridge, position);

        // setBasePosition never sets verticalRotation, so it is reset here in case the position
        // object is reused.
        position.verticalRotation = 0.0;
        rack.toWorldPoint(position);
        // The rotation set above is relative to the rack, so the rack's own rotation is added to
        // get a world angle.
        position.rotation += rack.getRotation();
    }

    /**
     * Sets <code>position</code> in the rack's own coordinates, before it is transformed to the world
     */
    void setBasePosition(PalletRack rack, int aisleIndex, int bayIndex, int levelIndex,
                         int bridgeIndex, double horizontalOffset, double verticalOffset,
                         boolean middleBridge, Position position) {
        // For example, bay 3, cellWidth 2.7 and offset 0.5 give x = 8.6; z rises by levelHeight
        // per level, starting at 0 on level 0.
        position.x = bayIndex * rack.cellWidth + horizontalOffset;
        position.y = verticalOffset;
        position.z = levelIndex * rack.levelHeight;
        position.rotation = Math.PI / 2;
    }
}

package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/**
 * Data source for the parking lot events
 *
 * @see ParkingLot
 */
public interface ParkingLotDataSource extends RoadBasicDataSource {

    /**
     * Returns the number of free space slots
     *
     * @return the number of free space slots
     */
    int nFree();

    /**
     * Returns the index of random free slot
     *
     * @return the index of random free slot
     */
    int randomFreeSpaceIndex();

    /**
     * Returns the car on the specified parking slot
     *
     * @param parkingSpaceIndex index of the space to check
     * @return the car on the specified parking slot or null if there is no car on this slot
     */
    Agent getCarOnSpace(int parkingSpaceIndex);

    /**
     * Returns an array of free space indexes
     * ({@link ParkingLot#getCarOnSpace(int)} returns
     * null for a  space with such index)
     *
     * @return an array of free space indexes
     */
    int[] getFreeSpaceIndexes();
}

package com.miremex.engine.markup;

/**
 * Specifies parking lot type relative to side of road.
 *
 * @see ParkingLot#parkingType
 */
public enum ParkingLotType {

	/**
	 * Parking lot spaces are parallel to the road.
	 */
	PARKING_LOT_PARALLEL,

	/**
	 * Parking lot spaces are perpendicular to the road.
	 */
	PARKING_LOT_PERPENDICULAR,

	/**
	 * Parking lot spaces are at an angle to the road.
	 */
	PARKING_LOT_DIAGONAL
}

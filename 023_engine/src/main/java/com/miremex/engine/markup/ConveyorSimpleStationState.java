package com.miremex.engine.markup;

/**
 * The state of a conveyor simple station, as its library descriptor reports it.
 */
public enum ConveyorSimpleStationState {
}

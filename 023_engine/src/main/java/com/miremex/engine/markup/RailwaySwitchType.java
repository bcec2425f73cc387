package com.miremex.engine.markup;

/**
 * The kinds of railway switch: every track to every other, double slip, single slip.
 */
public enum RailwaySwitchType {
	RAILWAY_SWITCH_ALL_TO_ALL,
	RAILWAY_SWITCH_DOUBLE_SLIP,
	RAILWAY_SWITCH_SINGLE_SLIP
}

/*
 * Single-method callback taking a CellDensity plus two doubles, _o and _a.
 */
package com.miremex.libraries.pedestrian;

interface PositionSetter
{
	// -- Public Methods -- //

	public void setPosition(CellDensity _posOnPath, double _o, double _a);
}

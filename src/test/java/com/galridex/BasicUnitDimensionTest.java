/*
 * Checks that getFromUnit maps kilograms and moles to MASS, and cubic metres to VOLUME.
 */
package com.galridex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tech.units.indriya.unit.Units;

class BasicUnitDimensionTest {

	@Test
	void baseUnitsHaveTheirDimension() {
		assertEquals(BasicUnitDimension.MASS, BasicUnitDimension.getFromUnit(Units.KILOGRAM));
		// MOLE is classed as MASS here, not as a dimension of its own.
		assertEquals(BasicUnitDimension.MASS, BasicUnitDimension.getFromUnit(Units.MOLE));
		assertEquals(BasicUnitDimension.VOLUME, BasicUnitDimension.getFromUnit(Units.CUBIC_METRE));
	}
}

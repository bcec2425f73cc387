/*
 * Holds four physical constants as raw Quantity values paired with their SI units, each built once
 * at class load through the Indriya quantity and unit factories.
 */
package com.galridex.util;

import javax.measure.Quantity;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class PhysicsConstant {

	public static final Quantity BOLTZMANN_CONSTANT = Quantities.getQuantity(1.380649e-23, Units.JOULE.divide(Units.KELVIN));
	/**
	 * The unit is cubic metre times pascal over kelvin times mole, which is joule per kelvin per
	 * mole.
	 */
	public static final Quantity IDEAL_GAS_CONSTANT = Quantities.getQuantity(8.314462618, Units.CUBIC_METRE.multiply(Units.PASCAL).divide(Units.KELVIN.multiply(Units.MOLE)));
	public static final Quantity SPEED_OF_LIGHT = Quantities.getQuantity(2.99792458e8, Units.METRE.divide(Units.SECOND));
	public static final Quantity PLANCK_CONSTANT = Quantities.getQuantity(6.62607015e-34, Units.JOULE.multiply(Units.SECOND));	
}

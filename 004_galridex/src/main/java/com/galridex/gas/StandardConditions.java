/*
 * Supplies the fixed reference pressure and temperature that the natural gas volume conversion
 * puts into the ideal gas law.
 */
package com.galridex.gas;

import javax.measure.Quantity;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Standard Pressure and Temperature conditions for gas operations
 *
 */
public class StandardConditions {
    /**
     * The volume calculation reads these raw numbers without converting them, so they must stay in
     * pascal and kelvin.
     */
    private static final Quantity<Pressure> pressure = Quantities.getQuantity(101_325, Units.PASCAL);
    private static final Quantity<Temperature> temperature = Quantities.getQuantity(288.71, Units.KELVIN);
    
    public static Quantity<Pressure> getPressure() {
	return pressure;
    }
    
    public static Quantity<Temperature> getTemperature() {
	return temperature;
    }
}

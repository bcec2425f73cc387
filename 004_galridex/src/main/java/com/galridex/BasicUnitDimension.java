package com.galridex;

import java.util.Collections;
import java.util.Map;

import javax.measure.Dimension;
import javax.measure.Unit;

import tech.units.indriya.unit.Units;

/**
 * An enum for different basic dimensions such as mass, volume and energy 
 *
 */
public enum BasicUnitDimension {
    MASS,
    VOLUME,
    ENERGY;
	
    private static Dimension DIMENSION_KG = Units.KILOGRAM.getDimension();
    private static Dimension DIMENSION_MOLE = Units.MOLE.getDimension();
    private static Dimension DIMENSION_M3 = Units.CUBIC_METRE.getDimension();
    private static Dimension DIMENSION_JOULE = Units.JOULE.getDimension();
    
    /**
     * Gets basic unit dimension from input units ("mass", "volume" or "energy")
     * @param units unit provided such as kilogram or cubic meter
     * @return basic units enum for input unit
     */
    public static BasicUnitDimension getFromUnit(Unit units) {
	// Energy is tested first: joule is kg·m²·s⁻², so its mass exponent of 1 would also pass the
	// mass test. MJ/s has mass 1, length 2 and time −3, so it is classed ENERGY.
	if (containsMap(baseDimensionsOf(units), DIMENSION_JOULE.getBaseDimensions())) {
	    return ENERGY;
	} else if (baseDimensionsOf(units).getOrDefault(DIMENSION_KG, 0) == 1 || 
		baseDimensionsOf(units).getOrDefault(DIMENSION_MOLE, 0) == 1) {
	    return MASS;
	} else if (containsMap(baseDimensionsOf(units), DIMENSION_M3.getBaseDimensions())) {
	    return VOLUME;
	} else { 
	    // This is an Error, not an Exception, so handlers that catch only Exception will not stop
	    // it.
	    throw new Error("Could not find basic unit dimension for unit '" + units +"'");
	}
    }
    
    // a base dimension reports no map, so it is taken as itself to the power one
    private static Map<? extends Dimension, Integer> baseDimensionsOf(Unit units) {
	Map<? extends Dimension, Integer> map = units.getDimension().getBaseDimensions();
	return map != null ? map : Collections.singletonMap(units.getDimension(), 1);
    }
    
    // checks whether targetMap holds every key of givenMap with at least the same absolute exponent
    private static <K,V> boolean containsMap(Map<?,?> targetMap, Map<?,?> givenMap) {
	// Signs are ignored, so time⁻³ in a unit meets joule's time⁻².
	for (Map.Entry<?, ?> entry : givenMap.entrySet()) {
	    K key = (K) entry.getKey();
	    int value = (int) entry.getValue();
	    if (!(targetMap.containsKey(key) && 
		    Math.abs((int) targetMap.get(key)) >= Math.abs(value))) {
		return false;
	    }
	}
	return true;
    }
}

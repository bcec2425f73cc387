/*
 * Stores a length either as a raw pixel value or as meters, with a flag choosing which of two
 * fields is live. Each setter flips the flag and writes only its own field, so the other field
 * keeps a stale value that every reader ignores.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;

/**
 * Length defined either in pixels or in meters
 */
final class MarkupLength implements Serializable {
	private static final long serialVersionUID = 808181087932550868L;
	
	private double length;
	private double lengthInMeters;
	/**
	 * True when length holds a pixel value; false when lengthInMeters holds the value.
	 */
	private boolean isDefinedInUnits;
	
	MarkupLength(double length){
		setInUnits(length);
	}

	MarkupLength(double length, LengthUnits lengthUnits) {
		setValue(length, lengthUnits);
	}

	public boolean isPositive(){
		return (isDefinedInUnits ? length : lengthInMeters) > 0;
	}
	
	public boolean isNotNegative(){
		return (isDefinedInUnits ? length : lengthInMeters) >= 0;
	}
	
	public boolean isZero() {
		return (isDefinedInUnits ? length : lengthInMeters) == 0;
	}
	
	public double toPixels(Agent owner){
		// A meter value needs the owner's scale to become pixels, while a pixel value passes
		// through unchanged.
		return isDefinedInUnits ? length : owner.toPixels(lengthInMeters, LengthUnits.METER);
	}
	
	public double toPixels(AbstractMarkup markup){
		return toPixels(markup.getSpace());
	}
	
	public double getValue(Agent owner, LengthUnits lengthUnits){
		
		// A pixel value needs the owner's scale to reach real units, while a meter value converts
		// by unit alone.
		return isDefinedInUnits ? 
				owner.toLengthUnits(this.length, lengthUnits) :
				LengthUnits.METER.convertTo(lengthInMeters, lengthUnits);
		
	}
	
	public double getValue(AbstractMarkup markup, LengthUnits lengthUnits){
		return getValue(markup.getSpace(), lengthUnits);
	}
	
	public void setInUnits(double length){
		isDefinedInUnits = true;
		this.length = length;
	}
	
	public void setValue(double value, LengthUnits units){
		// Any unit is normalised to meters here, so later reads convert back from meters.
		setInMeters(units.convertTo(value, LengthUnits.METER));
	}
	
	public void setInMeters(double length){
		isDefinedInUnits = false;
		lengthInMeters = length;
	}
	
	@Override
	public String toString() {
		return String.format("%s %s", isDefinedInUnits ? length : lengthInMeters, 
									isDefinedInUnits ? Messages.PIXELS : LengthUnits.METER.formatName(false));
	}
}

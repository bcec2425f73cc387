/*
 * Lists the signal states a traffic light phase can show, each tied to a fixed display colour
 * returned by getColor.
 */
package com.miremex.engine.markup;

import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;

public enum TrafficLightSignal {
	SIGNAL_RED(UtilitiesColor.red),
	SIGNAL_YELLOW(UtilitiesColor.yellow),
	SIGNAL_GREEN(UtilitiesColor.green),
	SIGNAL_NONE(UtilitiesColor.lightGrey);
	
	private final Color color;
	
	private TrafficLightSignal(Color color){
		this.color = color;
	}
	
	public Color getColor() {
		return color;
	}
	
}

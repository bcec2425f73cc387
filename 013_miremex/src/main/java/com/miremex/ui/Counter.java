package com.miremex.ui;

/**
 * Mutable integer counter
 *
 */
public class Counter {

	/**
	 * Public field so holders of a shared reference can update it in place.
	 */
	public int count	= 0;
	
}

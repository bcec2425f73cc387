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

	/**
	 * The same kind of counter under the name the experiment writers (011) use.
	 */
	public int value = 0;
	
}

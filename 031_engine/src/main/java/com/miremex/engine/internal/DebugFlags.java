/*
 * Holds one compile-time constant flag, fixed to false.
 */
package com.miremex.engine.internal;

public class DebugFlags {
	
	public final static boolean debugEnabled = false;

}

package com.miremex.engine.markup.material_handling;

/**
 * Default interface for material handling library elements that can be broken down.
 */
public interface IMaterialFallible {

	boolean isFailed();

	void fail();

	void repair();

	/**
	 * Callbacks paired with fail() and repair() above.
	 */
	void onFailed();

	void onRepaired();

}

package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * An object which is owned by a Ground.
 */
public interface GroundMarkup extends Serializable {

	/**
	 * Ground.addAll assigns the owning ground via setGround before this is read.
	 */
	Ground getGround();

	/**
	 * Called once the owning ground is initialized; does nothing unless a markup overrides it.
	 */
	default void onGroundInitialized() {
	}
}

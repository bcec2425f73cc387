/*
 * A single callback, onToggle, for code that reacts to a toggle.
 */
package com.miremex.engine.markup;

public interface SwitchDataSource {

	void onToggle();

}

package com.miremex.engine;

import java.util.Optional;

/**
 * The input values of a run, by input name.
 */
public interface IRunValueAccessor {

	/**
	 * @return the value of the input in the given units (null for none), or empty when the run
	 *         gives no value for it
	 */
	<T> Optional<T> getValue(String name, Class<T> type, IUnits units);
}

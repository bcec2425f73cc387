package com.miremex.engine;

/**
 * Receives the output values of a run, by output name.
 */
public interface IRunOutputsConsumer {

	void storeOutput(String name, Object value);

	<T> void storeOutput(String name, Class<T> type, T value);

	/**
	 * @param units the units of the value, or null for none
	 */
	<T> void storeOutput(String name, Class<T> type, IUnits units, T value);
}

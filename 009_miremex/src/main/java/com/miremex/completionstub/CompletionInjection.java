package com.miremex.completionstub;

/**
 * Provides area to replace injected stub code, with replacement itself.
 */
public interface CompletionInjection {
	/**
	 * Returns full code of corresponding file including replacement and all completion stubs.
	 *
	 * @return full code to set as file content
	 */
	String getFullCode();
	/**
	 * Returns offset of area to replace in {@code getFullCode()} result.
	 *
	 * @return offset of area to replace in {@code getFullCode()} result
	 */
	int getOffset();
	/**
	 * Returns length of area to replace.
	 *
	 * @return length of area to replace
	 */
	int getLength();
}

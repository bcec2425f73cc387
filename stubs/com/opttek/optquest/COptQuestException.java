/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * An error of the optimizer: a number and a description.
 */
public class COptQuestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorNumber;

	public COptQuestException(int errorNumber, String description) {
		super(description);
		this.errorNumber = errorNumber;
	}

	public int ErrorNumber() {
		return errorNumber;
	}

	public String Description() {
		return getMessage();
	}
}

package com.miremex.engine;

/**
 * A run a {@link WorkerPool} hands to one of its workers, with the worker's engine set while it
 * runs. Tasks sort by the order they were submitted in.
 */
abstract class RunTask implements Comparable<RunTask> {
	int sequenceNumber;
	Engine engine;
	/** Whether beforeRun / afterRun hold the experiment's locks. */
	final boolean synchronizedBefore;
	final boolean synchronizedAfter;

	RunTask(boolean synchronizedBefore, boolean synchronizedAfter) {
		this.synchronizedBefore = synchronizedBefore;
		this.synchronizedAfter = synchronizedAfter;
	}

	void beforeRun() {}

	abstract void execute();

	void afterRun() {}

	/** Whether the worker runs the task again at once. */
	boolean shouldRepeat() { return false; }

	/** Called when the run is done (in submission order in an ordered pool). */
	void finish() {}

	@Override
	public int compareTo(RunTask other) {
		return Integer.compare(sequenceNumber, other.sequenceNumber);
	}
}

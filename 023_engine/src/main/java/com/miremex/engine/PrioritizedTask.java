/*
 * Base for engine tasks that are ordered by an integer priority, with lower values first.
 * Subclasses implement execute. They may override the lifecycle hooks, which default to doing
 * nothing, and the status checks, which default to false.
 */
package com.miremex.engine;

import java.io.Serializable;

abstract class PrioritizedTask implements Serializable, Comparable {
	public PrioritizedTask(boolean immediate, boolean daemon) {
		this.immediate = immediate;
		this.daemon = daemon;
	}
	private static final long serialVersionUID = 3471884133844121179L;
	int priority;
	Engine engine;
	final boolean immediate;
	final boolean daemon;
	void onStart() {}
	abstract void execute();
	void onStop() {}
	boolean isActive() { return false; }
	void onResume() {}
	boolean isDone() { return false; }
	public final int comparePriority(PrioritizedTask lockStep) {
		return priority < lockStep.priority ? -1 : priority > lockStep.priority ? 1 : 0;
	}
	@Override
	public int compareTo(Object o) {
		// Assumes the argument is a PrioritizedTask; any other type fails the cast.
		return comparePriority((PrioritizedTask)o);
	}
}

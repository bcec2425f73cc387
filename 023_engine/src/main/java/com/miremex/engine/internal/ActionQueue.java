package com.miremex.engine.internal;

/**
 * A named queue of actions run one at a time by its own worker thread; a closed queue keeps
 * the actions posted to it until it is opened again.
 */
public class ActionQueue extends SerialTaskQueue {

	public ActionQueue(String name, int priority, boolean daemon) {
		super(name, priority, daemon);
	}

	public void enqueue(Runnable action) {
		execute(action);
	}

	public void post(Runnable action) {
		execute(action);
	}

	public void submit(Runnable action) {
		execute(action);
	}

	public void add(Runnable action) {
		execute(action);
	}

	/**
	 * Stops the worker for good; with {@code wait}, after the actions already posted have run.
	 */
	public void dispose(boolean wait) {
		shutdown(wait);
	}

	public void setClosed(boolean closed) {
		if (closed)
			shutdown(false);
		else
			resume();
	}
}

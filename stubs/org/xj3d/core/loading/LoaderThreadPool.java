/*
 * Stand-in for the Xj3D loader library (org.xj3d.core.loading), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.xj3d.core.loading;

/** The pool of threads loading a model's external files. This stand-in loads none, so it never starts any. */
public class LoaderThreadPool {
	private static final LoaderThreadPool POOL = new LoaderThreadPool();

	/** The thread group of the loader threads, or null when none were started. */
	public static ThreadGroup getThreadGroup() {
		return null;
	}

	public static LoaderThreadPool getLoaderThreadPool() {
		return POOL;
	}

	public void shutdown() {
	}
}

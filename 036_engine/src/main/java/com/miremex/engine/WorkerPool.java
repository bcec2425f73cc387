/*
 * Runs submitted RunTask objects on an array of daemon worker threads, sized by Parallelism, each
 * with its own Engine from the experiment. submit numbers each task and appends it to a shared
 * pending list. Workers take tasks from the front and run beforeRun, execute and afterRun while
 * shouldRepeat holds, then call finish. In ordered mode finish runs strictly by sequence number
 * and failed tasks are skipped. Busy flags, guarded by the workers array, let callers wait for
 * idle workers, and startWorkers must start the first threads.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineThread;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.Parallelism;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

class WorkerPool {
	private final boolean ordered;
	private int nextSeq = 0;

	private final ExperimentMultipleRuns<?> experiment;

	final Worker[] workers;
	private final LinkedList<RunTask> pendingTasks = new LinkedList<RunTask>();
	private final SortedSet<RunTask> orderedResults;
	private final SortedSet<RunTask> failedTasks = new TreeSet<RunTask>();
	/**
	 * Sequence number of the next task allowed to finish in ordered mode; tasks that complete
	 * earlier wait in orderedResults.
	 */
	private int nextToRelease = 0;

	WorkerPool(ExperimentMultipleRuns<?> experiment, boolean ordered) {
		this.experiment = experiment;
		this.ordered = ordered;
		this.orderedResults = ordered ? new TreeSet<RunTask>() : null;
		this.workers = new Worker[Parallelism.getThreadCount()];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new Worker(i);
		}
	}

	void submit(RunTask runnable) {
		synchronized (pendingTasks) {
			for(int i = 0; i < workers.length; i++) {
				if(workers[i].expired) {
					// A worker that hit its idle timeout has left run and cannot restart, so a new
					// thread takes over its index and Engine.
					workers[i] = new Worker(workers[i]);
					workers[i].start();
				}
			}
			runnable.sequenceNumber = nextSeq++;
			pendingTasks.add(runnable);
			pendingTasks.notifyAll();
		}
	}

	class Worker extends EngineThread {
		private static final long idleTimeoutMs = 20000;

		private final int index;
		private boolean busy = false;
		private final Engine engine;
		private volatile RunTask currentTask;
		private boolean expired = false;

		Worker(Worker existent) {
			this(existent.index, existent.engine);
		}

		Worker(int index) {
			this(index, experiment.createEngine());
		}

		private Worker(int index, Engine engine) {
			this.index = index;
			this.engine = engine;
			setName(Messages.WORKER_THREAD_NAME + " " + index);
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			try {
				outer: while (true) {
					final RunTask task;
					synchronized (pendingTasks) {
						long startTime = System.currentTimeMillis();
						// The wait is bounded, so a thread that gets no task for idleTimeoutMs
						// (20000 ms) after startTime marks itself expired and exits; a wake-up
						// that still finds the list empty loops again.
						while (pendingTasks.isEmpty()) {
							if(System.currentTimeMillis() - startTime >= idleTimeoutMs) {
								expired = true;
								break outer;
							}
							pendingTasks.wait(idleTimeoutMs);
						}

						synchronized (workers) {
							busy = true;
						}
						currentTask = task = pendingTasks.removeFirst();
						// Wakes waitForEmptyQueue callers, which recheck whether the list is now
						// empty.
						pendingTasks.notifyAll();
					}
					task.engine = engine;
					RuntimeException failure = null;
					try {
						do {
							if (task.synchronizedBefore) {
								// Both experiment mutexes are held, write before read, only around
								// beforeRun and afterRun; execute runs without them.
								synchronized (experiment.getMutexWrite_xjal()) {
									synchronized(experiment.getMutexRead_xjal()) {
										task.beforeRun();
									}
								}
							}

							task.execute();

							if (task.synchronizedAfter) {
								synchronized (experiment.getMutexWrite_xjal()) {
									synchronized(experiment.getMutexRead_xjal()) {
										task.afterRun();
									}
								}
							}
						} while (task.shouldRepeat());
					} catch (RuntimeException e) {
						failure = e;
					} finally {
						task.engine = null;
					}
					currentTask = null;
					if(ordered) {
						// finish tasks strictly in the order they were submitted
						synchronized (orderedResults) {
							if(failure != null) {
								failedTasks.add(task);
							}
							orderedResults.add(task);
							// Example: tasks 0, 1 and 2 are submitted and 2 completes first, then
							// 0; task 0 is released and nextToRelease becomes 1, while 2 stays in
							// the set; once 1 completes, 1 and 2 are released in that order.
							for(Iterator<RunTask> i = orderedResults.iterator(); i.hasNext(); ) {
								RunTask t = i.next();
								if(t.sequenceNumber == nextToRelease) {
									if(!failedTasks.remove(t)) {
										t.finish();
									}
									i.remove();
									nextToRelease++;
								} else if(t.sequenceNumber < nextToRelease) {
									throw new IllegalStateException();
								} else {
									break;
								}
							}
						}
					} else if(failure == null) {
						task.finish();
					}
					synchronized (workers) {
						busy = false;
						workers.notifyAll();
					}
					if(failure != null) {
						failure.printStackTrace();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		RunTask getCurrentTask() {
			return currentTask;
		}

		@Override
		public Engine getEngine() {
			return engine;
		}
	}

	public Worker[] getWorkers() {
		return workers;
	}

	public void startWorkers() {
		for(Worker w : workers) {
			if(w.getState() == Thread.State.NEW) {
				w.start();
			}
		}
	}

	public void waitForEmptyQueue() {
		try {
			// The monitor is released between checks; the notifyAll in submit and in run after
			// each removal wake this loop, and an interrupt ends the wait silently.
			do synchronized (pendingTasks) {
				if (pendingTasks.isEmpty()) {
					break;
				}
				pendingTasks.wait();
			} while (true);
		} catch (InterruptedException e) {
		}
	}

	public void waitUntilNoneBusy() {
		waitForEmptyQueue();
		try {
			synchronized (workers) {
				while (anyWorkerBusy()) {
					workers.wait();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public void waitUntilAnyIdle() {
		waitForEmptyQueue();
		try {
			synchronized (workers) {
				while (allWorkersBusy()) {
					workers.wait();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	private boolean anyWorkerBusy() {
		synchronized (workers) {
			for (Worker worker : workers) {
				if (worker.busy) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean allWorkersBusy() {
		synchronized (workers) {
			for (Worker worker : workers) {
				if (!worker.busy) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isIdle() {
		for (Worker worker : workers) {
			if (worker.busy) {
				return false;
			}
		}
		return true;
	}
}

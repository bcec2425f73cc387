/*
 * Runs experiment tasks on a fixed array of worker threads, sized by the processor count, each
 * holding an engine from the experiment. enqueue numbers each task in arrival order, appends it to
 * a shared pending queue and replaces any worker that has finished. Workers take tasks from the
 * head of the queue, run them, and then call onResume. In ordered mode, onResume calls are held in
 * a sorted buffer and released only for consecutive priority numbers. Callers can block on the
 * pendingTasks monitor until the queue is empty, and on the threads monitor until no worker is
 * busy.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineThread;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class RunnerThreadPool {

	private int nextTaskIndex = 0;
	private int nextOrderedIndex = 0;

	private final boolean ordered;
	private final ExperimentMultipleRuns<?> experiment;

	private final LinkedList<PrioritizedTask> pendingTasks = new LinkedList<>();
	private final SortedSet<PrioritizedTask> orderedTasks;
	/**
	 * Failed tasks are matched by identity, not by equals.
	 */
	private final Set<PrioritizedTask> failedTasks = Collections.newSetFromMap(new IdentityHashMap<PrioritizedTask, Boolean>());
	final WorkerThread[] threads;

	RunnerThreadPool(ExperimentMultipleRuns<?> experiment, boolean ordered) {
		this.experiment = experiment;
		this.ordered = ordered;
		this.orderedTasks = ordered ? new TreeSet<PrioritizedTask>() : null;
		// Workers are created here but not started; startNewThreads starts those still in the NEW
		// state.
		this.threads = new WorkerThread[EngineUtils.getProcessorCount()];
		for (int i = 0; i < threads.length; i++)
			threads[i] = new WorkerThread(i);
	}

	void enqueue(PrioritizedTask task) {
		synchronized (pendingTasks) {
			// re-create dead threads if new tasks coming
			for (int i = 0; i < threads.length; i++)
				if (threads[i].finished) {
					// A finished Thread cannot be started again, so it is replaced by a new worker
					// with the same index and engine.
					threads[i] = new WorkerThread(threads[i]);
					threads[i].start();
				}
			// The sequence number becomes the task's priority; ordered mode releases completions
			// by this number.
			task.priority = nextTaskIndex++;
			pendingTasks.add(task);
			pendingTasks.notifyAll();
		}
	}

	public WorkerThread[] getThreads() {
		return threads;
	}

	public void startNewThreads() {
		for (WorkerThread thread : threads) {
			if (thread.getState() == Thread.State.NEW)
			    thread.start();
		}
	}

	public void awaitQueueEmpty() {
		try {
			while (true)
				synchronized (pendingTasks) {
					// An interrupt also makes this method return, without any signal to the
					// caller.
					if (pendingTasks.isEmpty()) return;
					pendingTasks.wait();
				}
		} catch (InterruptedException e) { }
	}

	public void waitUntilIdle() {
		awaitQueueEmpty();
		try {
			synchronized (threads) {
				while (hasBusyThread())
					threads.wait();
			}
		} catch (InterruptedException ignored) { }
	}

	private boolean hasBusyThread() {
		synchronized (threads) {
			for (WorkerThread t : threads) if (t.busy) return true;
			return false;
		}
	}

	/**
	 * Reads busy without taking the threads lock.
	 */
	public boolean isIdle() {
		for (WorkerThread t : threads) if (t.busy) return false;
		return true;
	}

	class WorkerThread extends EngineThread {

		/**
		 * A worker that finds no task for this long ends and marks itself finished.
		 */
		private static final long idleTimeoutMillis = 20 * 1000;
		private final int index;
		private final Engine engine;
		private boolean busy = false;
		private boolean finished = false;

		WorkerThread(WorkerThread previous) {
			this(previous.index, previous.engine);
		}

		WorkerThread(int index) {
			this(index, experiment.createEngine());
		}

		private WorkerThread(int index, Engine engine) {
			this.index = index;
			this.engine = engine;
			setName(UiMessages.WORKER_THREAD_NAME + " " + index);
			setDaemon(true);
			setPriority(MIN_PRIORITY);
		}

		@Override
		public void run() {
			try {
				while (true) {
					final PrioritizedTask task;
					synchronized (pendingTasks) {
						final long startWaiting = System.currentTimeMillis();
						while (pendingTasks.isEmpty()) {
							// Each wait is measured from the first wait, not from the last wakeup.
							// A wakeup at 5 s with the queue still empty waits again, and the
							// worker exits once 20 s have passed in total.
							if (System.currentTimeMillis() - startWaiting >= idleTimeoutMillis) {
								finished = true;
								return;
							}
							pendingTasks.wait(idleTimeoutMillis);
						}
						// busy is set while still holding pendingTasks, before the task is
						// removed. This keeps waitUntilIdle from seeing an empty queue and no busy
						// worker while a task is in flight.
						synchronized (threads) {
							busy = true;
						}
						currentTask = task = pendingTasks.removeFirst();
						// wake up idle threads waiting for the empty queue
						pendingTasks.notifyAll();
					}
					task.engine = engine;
					Throwable failure = null;
					try {
						do {
							if (task.immediate) {
								//noinspection SynchronizeOnNonFinalField
								synchronized (experiment.getMutexWrite_xjal()) {
									//noinspection SynchronizeOnNonFinalField
									synchronized (experiment.getMutexRead_xjal()) {
										task.onStart();
									}
								}
							}
							task.execute();
							if (task.daemon) {
								//noinspection SynchronizeOnNonFinalField
								synchronized (experiment.getMutexWrite_xjal()) {
									//noinspection SynchronizeOnNonFinalField
									synchronized (experiment.getMutexRead_xjal()) {
										task.onStop();
									}
								}
							}
						} while(task.isActive());
					} catch (RuntimeException | Error e) {
						failure = e;
					} finally {
						task.engine = null;
					}
					currentTask = null;
					// Example: tasks 0, 1 and 2. If 2 finishes first, it stays buffered because 2
					// > 0. When 0 finishes, 0 is released and the next index becomes 1, and 2
					// still waits.
					if (ordered) {
						synchronized (orderedTasks) {
							if (failure != null) failedTasks.add(task);
							orderedTasks.add(task);
							Iterator<PrioritizedTask> tasks = orderedTasks.iterator();
							while (tasks.hasNext()) {
								final PrioritizedTask t = tasks.next();
								if (t.priority == nextOrderedIndex) {
									// Failed tasks advance the order but are not resumed.
									if (!failedTasks.remove(t)) t.onResume();
									tasks.remove();
									nextOrderedIndex++;
								} else if (t.priority < nextOrderedIndex)
									throw new IllegalStateException();
								else break;
							}
						}
					} else if (failure == null) {
						task.onResume();
					}
					synchronized (threads) {
						busy = false;
						threads.notifyAll();
					}
					// Rethrowing happens only after busy is cleared, so the thread dies without
					// blocking waiters, and finally marks it for replacement.
					if (failure instanceof Error) throw (Error) failure;
					if (failure != null) throw (RuntimeException) failure;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				synchronized (pendingTasks) {
					finished = true;
				}
			}
		}

		private volatile PrioritizedTask currentTask;

		@Override
		public Engine getEngine() {
		    return engine;
		}

		PrioritizedTask currentTask() {
			return currentTask;
		}

	}

}

/*
 * Runs experiment tasks on a fixed set of daemon worker threads, each with its own Engine created
 * from the experiment. submit stamps each task with a sequence number and appends it to the FIFO
 * pendingTasks queue. Workers take tasks from the front, cycle through prepare, execute and
 * complete, and then call finish. The pendingTasks monitor covers the queue and its wakeups, while
 * the workers array monitor covers busy-flag changes and the await methods. In ordered mode finish
 * calls follow submission order, and a worker left idle for IDLE_TIMEOUT exits until the next
 * submit replaces it.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.EngineThread;
import com.miremex.engine.internal.PresentationUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

class ExperimentRunPool {
    final RunWorker[] workers;
    /**
     * Milliseconds a worker waits on an empty queue before it exits and marks itself expired.
     */
    private static final long IDLE_TIMEOUT = 20000L;
    private final LinkedList<RunTask> pendingTasks = new LinkedList<RunTask>();
    private final boolean ordered;
    /**
     * Completed tasks held back until every lower sequence number has finished; null when the pool
     * is not ordered.
     */
    private final SortedSet<RunTask> orderedTasks;
    private int nextSequence = 0;
    /**
     * Lowest sequence number whose finish has not run yet; nextSequence is the next number submit
     * hands out.
     */
    private int nextToFinish = 0;
    private final ExperimentMultipleRuns<?> experiment;

    ExperimentRunPool(ExperimentMultipleRuns<?> experiment, boolean ordered) {
        this.experiment = experiment;
        this.ordered = ordered;
        this.orderedTasks = (ordered ? new TreeSet<RunTask>() : null);
        // One worker per configured thread, each creating its own engine here; the threads are
        // only started by startAll, or by submit when it replaces an expired worker.
        this.workers = new RunWorker[PresentationUtils.getThreadCount()];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new RunWorker(i);
        }
    }

    /**
     * Expired workers are replaced by new threads that keep the old index and engine, since a
     * finished thread cannot be started again. The number is assigned under the same lock as the
     * enqueue, so sequence numbers follow queue order. notifyAll wakes both idle workers and
     * awaitQueueEmpty callers.
     */
    void submit(RunTask strategy) {
        synchronized (pendingTasks) {
            for (int i = 0; i < workers.length; i++) {
                if (workers[i].expired) {
                    workers[i] = new RunWorker(workers[i]);
                    workers[i].start();
                }
            }
            strategy.sequenceNumber = nextSequence++;
            pendingTasks.add(strategy);
            pendingTasks.notifyAll();
        }
    }

    public RunWorker[] getWorkers() {
        return workers;
    }

    public void startAll() {
        for (RunWorker worker : workers) {
            if (worker.getState() == Thread.State.NEW) {
                worker.start();
            }
        }
    }

    /**
     * Returns once every task has been taken from the queue, which does not mean they have
     * finished; it also returns quietly on interrupt.
     */
    public void awaitQueueEmpty() {
        try {
            while (true) {
                synchronized (pendingTasks) {
                    if (pendingTasks.isEmpty()) {
                        return;
                    }
                    pendingTasks.wait();
                }
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Waits for the queue to drain and then until no worker is busy.
     */
    public void awaitAllIdle() {
        awaitQueueEmpty();
        try {
            synchronized (workers) {
                while (isAnyBusy()) {
                    workers.wait();
                }
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * After the queue drains, this waits only while every worker is busy, so it returns as soon as
     * one worker is free.
     */
    public void awaitAllFinished() {
        awaitQueueEmpty();
        try {
            synchronized (workers) {
                while (areAllBusy()) {
                    workers.wait();
                }
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    private boolean isAnyBusy() {
        synchronized (workers) {
            for (final RunWorker w : workers) {
                if (w.busy) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean areAllBusy() {
        synchronized (workers) {
            for (final RunWorker w : workers) {
                if (!w.busy) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isIdle() {
        for (RunWorker w : workers) {
            if (w.busy) {
                return false;
            }
        }
        return true;
    }

    class RunWorker extends EngineThread {
        private final int index;
        private final Engine engine;

        private boolean busy = false;
        private volatile RunTask currentTask;
        private boolean expired = false;

        /**
         * Copies index and engine so a replacement thread reuses the expired worker's engine.
         */
        RunWorker(RunWorker prototype) {
            this(prototype.index, prototype.engine);
        }

        RunWorker(int index) {
            this(index, experiment.createEngine());
        }

        private RunWorker(int index, Engine engine) {
            super();
            this.index = index;
            this.engine = engine;
            setName(new StringBuilder(EngineMessages.RUN_WORKER_THREAD_NAME).append(" ").append(index).toString());
            setDaemon(true);
            setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            try {
                for (; ; ) {
                    final RunTask currentTask;
                    synchronized (pendingTasks) {
                        long start = System.currentTimeMillis();
                        // Elapsed time is measured from when this wait began, so wakeups that find
                        // the queue still empty, because another worker took the task, do not
                        // extend the idle limit.
                        while (pendingTasks.isEmpty()) {
                            // no pending tasks found
                            if (System.currentTimeMillis() - start >= IDLE_TIMEOUT) {
                                expired = true;
                                return;
                            }
                            pendingTasks.wait(IDLE_TIMEOUT);
                        }
                        // busy is set before the task leaves the queue, both under the queue lock,
                        // so awaitAllIdle cannot see an empty queue with every worker idle while a
                        // task is being picked up.
                        synchronized (workers) {
                            busy = true;
                        }
                        this.currentTask = currentTask = pendingTasks.removeFirst();
                        // Wakes awaitQueueEmpty callers, which wait on the same monitor.
                        pendingTasks.notifyAll();
                    }

                    currentTask.engine = engine;
                    try {

                        // prepare and complete run while holding the experiment's write mutex and
                        // then its read mutex, while execute runs without them; the cycle repeats
                        // while hasMoreIterations is true.
                        do {
                            if (currentTask.prepareRequired) {                            	
                                synchronized (experiment.getMutexWrite_xjal()) {                                    
                                    synchronized (experiment.getMutexRead_xjal()) {
                                        currentTask.prepare();
                                    }
                                }
                            }
                            currentTask.execute();
                            if (currentTask.completeRequired) {
                                synchronized (experiment.getMutexWrite_xjal()) {                                 	
                                    synchronized (experiment.getMutexRead_xjal()) {
                                         currentTask.complete();
                                    }
                                }
                            }
                        } while (currentTask.hasMoreIterations());

                    } catch (RuntimeException e) {
                        // Failures are printed and the worker keeps going; the task still reaches
                        // finish below.
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    } finally {
                        currentTask.engine = null; // make sure to dissociate the task from the engine
                    }
                    this.currentTask = null;
                    // Each finished task joins the set, and finish then runs for the chain of
                    // consecutive numbers starting at nextToFinish. For example, if task 2 ends
                    // before tasks 0 and 1, it waits in the set. When 0 ends, only 0 finishes;
                    // when 1 ends, 1 and 2 finish together on that worker's thread.
                    if (ExperimentRunPool.this.ordered) {
                        synchronized (orderedTasks) {
                            orderedTasks.add(currentTask);
                            Iterator<RunTask> it = orderedTasks.iterator();
                            while (it.hasNext()) {
                                RunTask nextInQueue = it.next();
                                if (nextInQueue.sequenceNumber == nextToFinish) {
                                    nextInQueue.finish();
                                    it.remove();
                                    nextToFinish++;
                                } else if (nextInQueue.sequenceNumber < nextToFinish) {
                                    throw new IllegalStateException();
                                } else { // sequenceNumber > nextToFinish
                                    break;
                                }
                            }
                        }
                    } else {
                        currentTask.finish();
                    }
                    // Clearing busy and notifying wakes awaitAllIdle and awaitAllFinished.
                    synchronized (workers) {
                        busy = false;
                        workers.notifyAll();
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        RunTask getCurrentTask() {
            return this.currentTask;
        }

        @Override
        public Engine getEngine() {
            return engine;
        }
    }
}

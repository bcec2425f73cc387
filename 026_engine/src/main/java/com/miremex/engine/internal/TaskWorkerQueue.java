/*
 * Runs submitted Runnables one at a time, in submission order, on a lazily started worker thread.
 * The queue list doubles as the monitor guarding worker and paused. submit and resume start or
 * wake the worker, and the worker leaves when its IdlePolicy says so or when paused is set.
 * shutdown sets paused and can wait until the worker has cleared itself, while tasks submitted
 * during a pause stay queued until resume.
 */
package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.LinkedList;

public class TaskWorkerQueue
{
    /**
     * Also serves as the lock and the wait/notify object for worker and paused.
     */
    private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
    
    private final String threadName;
    /**
     * Non-null while a worker thread is running; the worker nulls it itself just before it exits.
     */
    private Thread worker = null;
    private final int priority;
    private final boolean daemon;
    private final IdlePolicy idlePolicy;
    /**
     * Read without the lock in shutdown and resume as a quick check, then checked again under the
     * queue lock.
     */
    private boolean paused = false;

    public TaskWorkerQueue(String threadName, int priority, boolean daemon)
    {
        this(threadName, priority, daemon, IdlePolicy.KEEP_WORKER_FOR_10SEC_WHEN_IDLE);
    }
    
    public TaskWorkerQueue(String workerThreadName, int priority, boolean daemon, IdlePolicy idlePolicy)
    {
        if (idlePolicy == null)
        {
            throw new IllegalArgumentException(EngineMessages.NULL_IDLE_POLICY);
        }

        this.threadName = workerThreadName;
        this.priority = priority;
        this.daemon = daemon;
        this.idlePolicy = idlePolicy;
    }

    public void submit(Runnable task)
    {
        synchronized (queue)
        {
            queue.add(task);

            if (paused)
            {
                return;
            }

            startWorker();
        }
    }

    private void startWorker()
    {
        synchronized (queue)
        {    
            if (worker == null)
            {
                worker = new WorkerThread();
                worker.setDaemon(daemon);
                worker.setPriority(priority);
                worker.start();
            }
            else
            {
                // The worker may be blocked in wait or wait(10000); notify wakes it to take the
                // new task.
                queue.notify();
            }
        }
    }

    public void shutdown(boolean wait)
    {
        if (paused)
        {
            return;
        }
        synchronized (queue)
        {
            if (paused)
            {
                return;
            }
            // The worker finishes its current task and then exits at its next check, leaving the
            // remaining tasks queued.
            paused = true;

            queue.notify();

            if (wait)
            {
                try
                {                    
                    // wait releases the lock, and the worker notifies after nulling worker. A call
                    // with wait true from a task on this queue blocks here, because the worker
                    // cannot exit while it runs that task.
                    while (worker != null)
                        queue.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    public void resume()
    { 
        if (!paused)
        {
            return;
        }
        synchronized (queue)
        {
            if (!paused)
            {
                return;
            }
            paused = false;
            // When the queue is empty, the next submit starts the worker.
            if (!queue.isEmpty())
            {
                startWorker();
            }
        }
    }

    private class WorkerThread extends Thread
    {
        private WorkerThread()
        {
            super(threadName);
            setPriority(priority);
            setDaemon(daemon);
        }
        
        @Override
        public void run()
        {
            while (true)
            {
                Runnable task;
                synchronized (queue)
                {
                    // Checked again after every wake-up, so a notify with nothing to do just leads
                    // back here.
                    while (queue.isEmpty() && !paused)
                    {
                        switch (idlePolicy)
                        {
                        case KILL_WORKER_WHEN_IDLE:

                            // Nulling worker and notifying lets a waiting shutdown return; the
                            // next submit starts a fresh thread.
                            worker = null;
                            queue.notify();
                            return;
                        case KEEP_WORKER_WHEN_IDLE:
                            try
                            {
                                queue.wait();
                            }
                            catch (InterruptedException e)
                            {

                            }
                            break;
                        case KEEP_WORKER_FOR_10SEC_WHEN_IDLE:
                            try
                            {
                                // Any wake-up that finds the queue still empty ends the worker,
                                // including a timeout or the notify from shutdown.
                                queue.wait(10000L);
                                if (!queue.isEmpty())
                                {
                                    continue;
                                }
                                worker = null;
                                queue.notify();
                                return;

                            }
                            catch (InterruptedException e)
                            {

                            }
                            break;
                        default:
                            throw new IllegalStateException();
                        }
                    }
                    if (paused)
                    {
                        worker = null;
                        queue.notify();
                        return;
                    }

                    // The task is taken under the lock but run outside it, so submit and shutdown
                    // are not blocked while it runs.
                    task = queue.removeFirst();
                }

                try
                {
                    task.run();
                }
                catch (Throwable e)
                {
                    // A failing task is reported, and the worker moves on to the next one.
                    PresentationUtils.handleThrowable(e);
                    System.err.println(SharedUtils.formatSafe(EngineMessages.TASK_FAILED_IN_THREAD, threadName));
                    e.printStackTrace();
                }
            }
        }
    }  
    
    public static enum IdlePolicy
    {
        KILL_WORKER_WHEN_IDLE,
        KEEP_WORKER_WHEN_IDLE,
        KEEP_WORKER_FOR_10SEC_WHEN_IDLE
    }
}

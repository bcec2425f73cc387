/*
 * Runs submitted Runnables one at a time, in FIFO order, on a single lazily started worker thread,
 * using the queue as both task list and lock. The idle policy decides whether the worker exits at
 * once, after a 10-second wait, or never when the queue empties; a later execute starts a new
 * worker. shutdown makes the worker exit between tasks and leaves queued tasks in place, and
 * resume restarts the worker if any are waiting.
 */
package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.LinkedList;

public class SerialExecutor {

	private final LinkedList<Runnable> queue=new LinkedList<Runnable>();
	private final String threadName;
	private Thread worker=null;
	private final int priority;
	private final boolean daemon;
	private final IdlePolicy idlePolicy;
	private boolean stopped=false;
	
	public SerialExecutor(String threadName, int priority, boolean daemon){
		this(threadName, priority, daemon, IdlePolicy.KEEP_WORKER_FOR_10SEC_WHEN_IDLE);
	}
	
	public SerialExecutor(String threadName, int priority, boolean daemon, IdlePolicy idlePolicy){
		if (idlePolicy==null)
			throw new IllegalArgumentException(Messages.NULL_IDLE_POLICY);
		this.threadName=threadName;
		this.priority=priority;
		this.daemon=daemon;
		this.idlePolicy=idlePolicy;
	}
	
	public void execute(Runnable runnable){
		synchronized(queue){
			queue.add(runnable);
			// Tasks submitted while stopped are still queued and run after resume.
			if (stopped)
				return;
			startWorker();
		}
	}

	private void startWorker() {
		synchronized(queue){
			// If a worker is already alive, notify wakes it when it is waiting on an empty queue.
			if (worker==null){
				worker=new WorkerThread();
				worker.setDaemon(daemon);
				worker.setPriority(priority);
				worker.start();
			}else
				queue.notify();
		}
		
	}
	
	private class WorkerThread extends Thread{
		
		private WorkerThread(){
			super(threadName);
			setPriority(priority);
			setDaemon(daemon);
		}
		
		@Override
		public void run(){
			while(true){
				Runnable runnable;
				synchronized(queue){
					while (queue.isEmpty() && !stopped ){
						switch(idlePolicy){
						case KILL_WORKER_WHEN_IDLE:
							worker=null;
							queue.notify();
							return;
						case KEEP_WORKER_FOR_10SEC_WHEN_IDLE:
							try {
								queue.wait(10000L);
								// Any wake-up, whether timed out, notified or spurious, rechecks
								// the queue. New tasks break out of the switch so the loop takes
								// them; otherwise the worker clears itself and exits.
								if (!queue.isEmpty())
									break;
								worker=null;
								queue.notify();
							} catch (InterruptedException e) {
								break;
							}
							return;
						case KEEP_WORKER_WHEN_IDLE:
							try {queue.wait();} catch (InterruptedException ignore) { }
							break;
						default: throw new IllegalStateException();
						}
					}
					// The stop check comes only between tasks, so a running task always finishes
					// first. The notify releases a shutdown(true) caller that is waiting for
					// worker to become null.
					if (stopped){
						worker=null;
						queue.notify();
						return;
					}
					runnable=queue.removeFirst();
				}
			
				// Catching Throwable keeps the worker alive after a failing task.
				try{
					runnable.run();
				}catch(Throwable e){
					ObjectDescriptions.handleError(e);
					System.err.println(SharedUtils.formatSafe(Messages.TASK_EXECUTION_ERROR,threadName));
					e.printStackTrace();
				}
			}
		}
	}

	public void shutdown(boolean wait){
		if (stopped)
			return;
		synchronized(queue){
			if (stopped)
				return;
			stopped=true;
			queue.notify();
			// Waiting ends when the worker clears itself, or immediately if no worker exists; an
			// interrupt stops the wait early.
			if (wait){
				try{
					while (worker!=null)
						queue.wait();
				}catch (InterruptedException ignore) { }
			}
		}
	}
	
	public void resume(){
		if (!stopped)
			return;
		synchronized(queue){
			if (!stopped)
				return;
			stopped=false;
			if (!queue.isEmpty())
				startWorker();
		}
	}
	
	public enum IdlePolicy{
		KILL_WORKER_WHEN_IDLE,
		KEEP_WORKER_WHEN_IDLE,
		KEEP_WORKER_FOR_10SEC_WHEN_IDLE;
	}
}

/*
 * Runs submitted Runnables one at a time, in submission order, on a worker thread that is started
 * on demand. The task list is both the lock and the wait/notify monitor for all shared fields.
 * execute appends a task and starts or wakes the worker, the worker takes tasks from the front,
 * and shutdown and resume flip a flag that the worker checks before each task. Under the idle
 * policy the worker either ends at once when idle, waits forever, or ends after ten idle seconds,
 * and a later execute starts a fresh thread. Static helpers open a URL in a browser and detect
 * Windows.
 */
package com.miremex.engine.internal;

import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Provides serial task queue that lazily creates worker thread.
 */
public class SerialTaskQueue {
	/** @see #SerialTaskQueue(String, int, boolean, WorkerIdlePolicy) */
	public enum WorkerIdlePolicy {
		KILL_WORKER_WHEN_IDLE,
		KEEP_WORKER_WHEN_IDLE,
		KEEP_WORKER_FOR_10SEC_WHEN_IDLE
	}

	/**
	 * Reads threadName, priority and daemon from the queue when constructed, so these must be set
	 * before the first execute.
	 */
	final class Worker extends Thread {

		private Worker() {
            super(threadName);
			setPriority(priority);
			setDaemon(daemon);
		}

        public final void run() {
            for (;;) {
                Runnable task;
                synchronized(tasks) {
                    for (;;) {
                        // Waits only while the list is empty and no shutdown is pending; a pending
                        // shutdown then stops the worker even if tasks remain queued.
                        if (tasks.isEmpty() && !shutdown) {
	                        switch (idlePolicy) {
		                        // Clearing worker under the lock lets the next execute start a new
		                        // thread, and notify wakes any shutdown(true) caller waiting for
		                        // worker to become null.
		                        case KILL_WORKER_WHEN_IDLE: worker = null; tasks.notify(); return;
		                        case KEEP_WORKER_WHEN_IDLE:
	                                // An interrupt just runs the idle check again.
	                                try { tasks.wait(); } catch (InterruptedException ignored) {}
			                        break;
							    case KEEP_WORKER_FOR_10SEC_WHEN_IDLE:
                                // An interrupt restarts the idle check and the wait. After a
                                // timeout or notify, the worker continues if tasks are queued and
                                // ends otherwise.
                                try { tasks.wait(10000); } catch (InterruptedException ignored) { continue; }
	                                if (!tasks.isEmpty())
		                                break;
								    worker = null; tasks.notify(); return;
							    default: throw new IllegalStateException();
	                        }
                        } else
                            break;
                    }

                    if (shutdown) {
                        worker = null;
                        tasks.notify();
                        return;
                    }

                    // removeFirst keeps FIFO order, and the task runs outside the lock so execute
                    // can queue more tasks meanwhile.
                    task = tasks.removeFirst();
                }

                try {
                    // A throwing task is logged and printed, and the loop moves on to the next
                    // task.
                    task.run();
                } catch (Throwable tt) {
					EngineUtils.logError(tt);
	                System.err.println(String.format(AnalysisMessages.WORKER_ERROR, threadName));
	                tt.printStackTrace();
                }
            }
        }
    }

    /**
     * Guarded by its own monitor, which is also the object the worker waits on.
     */
    private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private Thread worker = null;
	private String threadName;
	private int priority;
	private boolean daemon;
	private WorkerIdlePolicy idlePolicy;
    /**
     * shutdown and resume read this without the lock as a quick test, then read it again under the
     * lock.
     */
    private boolean shutdown = false;

    private static final String WINDOWS_OS_NAME = "Windows";
    private static final String RUNDLL32_COMMAND = "rundll32";
    private static final String URL_HANDLER_ARGS = "url.dll,FileProtocolHandler";
    private static final String NETSCAPE_COMMAND = "netscape";
    private static final String REMOTE_OPEN_URL_ARGS = "-remote openURL";

	/**
	 * Creates a daemon worker that is kept alive for 10 seconds when idle; the daemon flag is not used.
	 *
	 * @param threadName thread name
	 * @param priority thread priority
	 * @param daemon not used
	 */
	public SerialTaskQueue(String threadName, int priority, boolean daemon) {
		this(threadName, priority, true, WorkerIdlePolicy.KEEP_WORKER_FOR_10SEC_WHEN_IDLE);
	}

	/**
	 * @param threadName thread name
	 * @param priority thread priority
	 * @param daemon daemon mode if true
	 * @param idlePolicy when to keep worker alive if idle
	 */
	private SerialTaskQueue(String threadName, int priority, boolean daemon, WorkerIdlePolicy idlePolicy) {
        if (idlePolicy == null)
            throw new IllegalArgumentException(AnalysisMessages.NULL_IDLE_POLICY);

		this.threadName = threadName;
		this.priority = priority;
		this.daemon = daemon;
		this.idlePolicy = idlePolicy;
	}

    public final void execute(Runnable task) {
        synchronized(tasks) {
            tasks.add(task);
            // During a shutdown the task stays queued and runs only after resume.
            if (shutdown) return;
			ensureWorker();
        }
    }

    private void ensureWorker() {
		synchronized (tasks) {
			// A thread is started only when none is registered; otherwise notify wakes a worker
			// that is waiting.
			if (worker == null) {
				worker = new Worker();
				worker.setDaemon(daemon);
				worker.setPriority(priority);
				worker.start();
			} else {
				tasks.notify();
			}
		}
    }

    public final void shutdown(boolean wait) {
        if (shutdown) return;
        synchronized(tasks) {
            if (shutdown) return;
            shutdown = true;
            tasks.notify();

	        // Without wait, the worker stops by itself at its next check, after any task it is
	        // running.
	        if (!wait) return;

            try {
				// Waits until the worker clears its field; an interrupt ends the wait early.
				while (worker != null) {
					tasks.wait();
				}
			} catch (InterruptedException ignored) {}
		}
	}

	/**
	 * Starts a worker again only if tasks were queued during the shutdown.
	 */
	public final void resume() {
		if (!shutdown) return;
		synchronized (tasks) {
			if (!shutdown) return;
			shutdown = false;
			if (!tasks.isEmpty())
				ensureWorker();
		}
	}

	/**
	 * Uses the class's simple name as the thread name, normal priority, a daemon thread and the
	 * ten-second idle policy.
	 */
	public SerialTaskQueue() {
		this(SerialTaskQueue.class.getSimpleName(), Thread.NORM_PRIORITY, true, WorkerIdlePolicy.KEEP_WORKER_FOR_10SEC_WHEN_IDLE);
	}

	/**
	 * Opens a file or HTML page in the user's default browser.
	 */
	public static void openUrl(String url) throws Exception {
		boolean windows = isWindows();

		try {
			if(windows) {
				String[] e = {RUNDLL32_COMMAND, URL_HANDLER_ARGS, url};
				Runtime.getRuntime().exec(e);
			} else {
				// Try running Netscape with the -remote openURL parameter.
				String[] remoteArgs = REMOTE_OPEN_URL_ARGS.split(" ");
				String[] e1 = {NETSCAPE_COMMAND, remoteArgs[0], remoteArgs[1] + '(' + url + ')'};
				Process p = Runtime.getRuntime().exec(e1);

				try {
					int exitCode = p.waitFor();
					if (exitCode == 0)
						// success => assume Netscape handled the URL
						return;
				} catch (InterruptedException ex) {
					System.err.println(String.format(AnalysisMessages.EXEC_FAILED, ex.getLocalizedMessage()));
					return;
				}

				// Otherwise try to execute "netscape URL" directly.
				String[] e2 = {NETSCAPE_COMMAND, url};
				Runtime.getRuntime().exec(e2);
			}
		} catch (Throwable err) {
            EngineUtils.logError(err);

			Class fileManager;
			String archName = System.getProperty("os.name");

			try {
				if(archName.startsWith("Mac OS")) {
					fileManager = Class.forName("com.apple.eio.FileManager");
					Method openURL = fileManager.getDeclaredMethod("openURL", new Class[]{String.class});
					openURL.invoke(null, new Object[]{url});
				} else if(archName.startsWith("Windows")) {
					Runtime.getRuntime().exec(new String[]{RUNDLL32_COMMAND, URL_HANDLER_ARGS, url});
				} else {
					String[] t = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
					String browser = null;

					// Launches the first browser that which finds, inside the loop, and the loop
					// then stops because browser is set; if none is found the method returns
					// without launching anything.
					for (int i = 0; i < t.length && browser == null; ++i) {
						if(Runtime.getRuntime().exec(new String[]{"which", t[i]}).waitFor() == 0) {
							browser = t[i];
							if (browser == null) {
								throw new Exception(AnalysisMessages.NO_BROWSER_FOUND);
							}

							Runtime.getRuntime().exec(new String[]{browser, url});
						}
					}
				}
			} catch (Throwable err2) {
				EngineUtils.logError(err2);
				throw new RuntimeException(String.format(AnalysisMessages.EXEC_FAILED, err2.getLocalizedMessage()));
			}

		}
	}

	/**
	 * A prefix test on os.name; a missing property gives false.
	 */
	public static boolean isWindows() {
		boolean windows = false;
		String osName = System.getProperty("os.name");
		if(osName != null && osName.startsWith(WINDOWS_OS_NAME)) {
			windows = true;
		}
		return windows;
	}
}

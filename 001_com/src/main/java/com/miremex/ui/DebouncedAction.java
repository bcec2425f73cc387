/*
 * Debounces submitted values: each submit stores the latest value and moves a deadline delay
 * milliseconds ahead, and a lazily started daemon worker calls process with that value once the
 * deadline passes with no newer submit. For example, with delay 500 and submits at 0, 100 and 200
 * ms, process runs once, near 700 ms, with the third value. A worker that wakes with nothing
 * pending, at latest after maxDelay, clears itself and exits; the next submit starts another.
 */
package com.miremex.ui;

public abstract class DebouncedAction<T>
{
	private final int delay;
	private final int maxDelay;
	private DebounceThread worker;
	private T pendingValue;
	private boolean pending;
	private long deadline = -1;

	public DebouncedAction(int delay)
	{
		if (delay < 0)
		{
			throw new IllegalArgumentException();
		}
		this.delay = delay;
		this.maxDelay = Math.max(5 * 60 * 1000, 2 * delay);
	}

	public void submit(T value)
	{
		synchronized (this)
		{
			if (worker == null)
			{
				worker = new DebounceThread();
				worker.start();
			}
			pendingValue = value;
			pending  = true;
			deadline = System.currentTimeMillis() + delay;
			notify();
		}
	}
	
	public abstract void process(T value);

	private class DebounceThread extends Thread
	{
		private DebounceThread()
		{
			super();
			setDaemon(true);
		}
		
		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					T value;
					synchronized (DebouncedAction.this)
					{
						long timeout = pending ? deadline - System.currentTimeMillis() : maxDelay;
						while (timeout > 0)
						{
							DebouncedAction.this.wait(timeout);
							if (pending)
							{
								timeout = deadline - System.currentTimeMillis();
							}
							else
							{
								worker = null;
								return;
							}
						}
						value = pendingValue;
						pendingValue = null;
						pending  = false;
					}
					try
					{
						// Runs outside the lock so submits are not blocked meanwhile; a
						// RuntimeException is printed and the loop goes on.
						process(value);
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}

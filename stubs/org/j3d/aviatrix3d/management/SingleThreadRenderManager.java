/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.management), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.management;

import java.util.ArrayList;
import java.util.List;

import org.j3d.aviatrix3d.ApplicationUpdateObserver;

/**
 * Runs frames on one thread of its own while it is enabled, at most one every minimum frame
 * interval: each frame calls the application observer's updateSceneGraph, and draws nothing.
 * Interrupting the thread starts the next frame at once.
 */
public class SingleThreadRenderManager implements RenderManager {
	private final List<SingleDisplayCollection> displays = new ArrayList<SingleDisplayCollection>();
	private ApplicationUpdateObserver observer;
	private volatile int minimumFrameInterval;
	private boolean enabled;
	private boolean shutdown;
	private Thread thread;

	@Override
	public void setMinimumFrameInterval(int millis) {
		minimumFrameInterval = millis;
	}

	@Override
	public synchronized void setApplicationObserver(ApplicationUpdateObserver observer) {
		this.observer = observer;
	}

	@Override
	public synchronized void addDisplay(SingleDisplayCollection display) {
		displays.add(display);
	}

	@Override
	public synchronized void removeDisplay(SingleDisplayCollection display) {
		displays.remove(display);
	}

	@Override
	public synchronized void setEnabled(boolean state) {
		enabled = state;
		if (enabled && thread == null && !shutdown) {
			thread = new Thread(this::runFrames, "Aviatrix3D stand-in render manager");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	@Override
	public void shutdown() {
		ApplicationUpdateObserver obs;
		synchronized (this) {
			shutdown = true;
			enabled = false;
			notifyAll();
			obs = observer;
		}
		if (obs != null) {
			obs.appShutdown();
		}
	}

	private void runFrames() {
		while (true) {
			ApplicationUpdateObserver obs;
			synchronized (this) {
				while (!enabled && !shutdown) {
					try {
						wait();
					} catch (InterruptedException e) {
						// woken early: check the state again
					}
				}
				if (shutdown) {
					thread = null;
					return;
				}
				obs = observer;
			}
			if (obs != null) {
				obs.updateSceneGraph();
			}
			try {
				Thread.sleep(Math.max(1, minimumFrameInterval));
			} catch (InterruptedException e) {
				// woken early for the next frame
			}
		}
	}
}

package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces the animation frames of an experiment host for the browser: a background thread
 * captures frames at the frame rate limit while the browser keeps asking, and each request takes
 * the frames captured since the previous one. The first frame, and the first after a request for a
 * full frame, redraws everything. While the host shows no presentable, frames carry only the
 * experiment's state.
 */
@MireMexInternalAPI
abstract class FrameSource {

    /** Frames per second upper limit. */
    private static final double MAX_FPS = 40;

    private static final double DEFAULT_FPS = 15;

    /** At most this many frames wait for the browser; older ones are dropped (and a full frame follows). */
    private static final int MAX_PENDING_FRAMES = 100;

    private final IExperimentHost host;

    /** Guards pendingFrames, the capture state and the thread. */
    private final Object lock = new Object();

    private final List<SVGFrame> pendingFrames = new ArrayList<>();

    private boolean fullFrameRequired = true;

    private volatile double maxFps = DEFAULT_FPS;

    private long nextFrameNumber = 0;

    private Thread thread;

    FrameSource(IExperimentHost host) {
        this.host = host;
    }

    /** Builds a frame of the host's presentable, redrawing everything when fullFrame is set. */
    abstract SVGFrame buildFrame(boolean fullFrame);

    /** Builds a frame carrying only the state of the experiment. */
    abstract SVGFrame buildExperimentFrame();

    private SVGFrame capture(boolean fullFrame) {
        return host.getPresentable() != null ? buildFrame(fullFrame) : buildExperimentFrame();
    }

    private void captureLoop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                double fps = maxFps;
                if (fps <= 0) {
                    // paused: nothing is captured until the limit is raised again
                    synchronized (lock) {
                        while (maxFps <= 0) {
                            lock.wait();
                        }
                    }
                    continue;
                }
                long start = System.nanoTime();
                synchronized (lock) {
                    SVGFrame frame = capture(fullFrameRequired);
                    if (frame.isFullFrame()) {
                        fullFrameRequired = false;
                    }
                    pendingFrames.add(frame);
                    if (pendingFrames.size() > MAX_PENDING_FRAMES) {
                        // the browser does not keep up: it gets a fresh full frame instead
                        pendingFrames.clear();
                        fullFrameRequired = true;
                    }
                    lock.notifyAll();
                }
                long sleepMillis = (long) (1000 / fps) - (System.nanoTime() - start) / 1_000_000;
                if (sleepMillis > 0) {
                    Thread.sleep(sleepMillis);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (RuntimeException e) {
            e.printStackTrace();
            synchronized (lock) {
                fullFrameRequired = true;
                thread = null;
            }
        }
    }

    private void startThread() {
        synchronized (lock) {
            if (thread == null) {
                thread = new Thread(this::captureLoop, "Frame Source");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /**
     * Starts capturing if not yet done and waits until a frame is pending, at most one frame
     * period.
     */
    void awaitFrame() {
        startThread();
        long waitMillis = (long) (1000 / Math.max(maxFps, 1));
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (lock) {
            try {
                long left;
                while (pendingFrames.isEmpty() && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Takes the frames captured since the last update. With requestFullFrame, frames before the
     * newest full frame are dropped, and a full frame is captured if none is pending. With nothing
     * pending, a frame is captured now.
     */
    AnimationPacket getUpdate(boolean requestFullFrame) {
        synchronized (lock) {
            List<SVGFrame> frames = new ArrayList<>(pendingFrames);
            pendingFrames.clear();
            int collected = frames.size();
            if (requestFullFrame) {
                int lastFull = -1;
                for (int i = 0; i < frames.size(); i++) {
                    if (frames.get(i).isFullFrame()) {
                        lastFull = i;
                    }
                }
                frames = lastFull < 0 ? new ArrayList<>() : new ArrayList<>(frames.subList(lastFull, frames.size()));
                collected = frames.size();
            }
            if (frames.isEmpty()) {
                SVGFrame frame = capture(requestFullFrame || fullFrameRequired);
                if (frame.isFullFrame()) {
                    fullFrameRequired = false;
                }
                frames.add(frame);
                collected = 0;
            }
            for (SVGFrame frame : frames) {
                frame.setNumber(nextFrameNumber++);
            }
            return new AnimationPacket(frames.toArray(new SVGFrame[0]), maxFps, collected);
        }
    }

    long getNextFrameNumber() {
        synchronized (lock) {
            return nextFrameNumber;
        }
    }

    /** Limits the frame rate (at most 40 per second); 0 pauses capturing. */
    void setMaxFPS(double fps) {
        synchronized (lock) {
            maxFps = Math.max(0, Math.min(fps, MAX_FPS));
            lock.notifyAll();
        }
    }

    /** Stops capturing and drops the pending frames. */
    void stop() {
        Thread t;
        synchronized (lock) {
            t = thread;
            thread = null;
            pendingFrames.clear();
            fullFrameRequired = true;
        }
        if (t != null) {
            t.interrupt();
        }
    }
}

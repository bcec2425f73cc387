/*
 * Runs a background thread that builds SVGFrame snapshots through the abstract buildFrame methods
 * and queues them, while a consumer drains the queue with takePacket. Each takePacket records the
 * time since the previous one, and the average of the last ten intervals sets the collection rate.
 * The frames list doubles as the monitor: the collector waits on it between frames, and stop or
 * updateRate notify it. Frame numbers come from one AtomicLong used by both threads. A rate of
 * zero makes the collector drop its queue and sleep until the rate rises again.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventProfiler;
import com.miremex.engine.Presentable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects animation frames in a background thread and hands them out in packets.
 */
@MireMexInternalAPI
abstract class FrameCollector {
    private final ExperimentHost host;
    private final EventProfiler profiler;

    private static final double MAX_FPS = 40;
    private static final double DEFAULT_FPS = 15;
    private static final double MIN_FPS = 1. / 5;
    private static final double RATE_FACTOR = 1. / 4;
    /**
     * Above this many commands since the last packet the rate drops to 1 fps; above twice this
     * many the collector builds only default frames.
     */
    private static final int MAX_COMMANDS_PER_SECOND = 20_000;
    private static final double SMOOTHING_FACTOR = 1. / 2;
    /**
     * Sliding window of the last ten intervals, in ms, between takePacket calls, seeded with 500
     * each, so the first rates are computed from a 500 ms average.
     */
    private final LinkedList<Long> frameTimes;
    private long lastTickTime = 0;
    private volatile double targetFps = DEFAULT_FPS;
    private volatile double currentFps = DEFAULT_FPS;
    /**
     * Commands in frames queued since the last takePacket; read and written only under the frames
     * monitor.
     */
    private int commandCount = 0;

    private static final int EVENT_INFO_LIMIT = 50;

    private long lastEventInfoTime = 0;

    private Thread collectorThread;
    private volatile boolean running;
    private final AtomicLong frameNumber = new AtomicLong();
    private final LinkedList<SVGFrame> frames = new LinkedList<>();


    /**
     * Constructs a FrameCollector for the given {@link ExperimentHost}.
     */
    FrameCollector(ExperimentHost host) {
        this.host = host;
        profiler = new EventProfiler(host);
        frameTimes = new LinkedList<>();
        for (int i = 0; i < 10; i++) {
            frameTimes.addLast(500L); // initialize frameTimes with 500 ms
        }
    }


    private void collectFrames() {
        try {
            boolean first = true;
            Presentable previous = host.getPresentable();

            while (running) {
                long time = System.currentTimeMillis();

                boolean purging = false;
                synchronized (frames) {
                    // Example: more than 40,000 queued commands switch the collector to default
                    // frames until takePacket resets the count.
                    if (commandCount > MAX_COMMANDS_PER_SECOND * 2) {
                        purging = true;
                    }
                }

                SVGFrame frame;
                try {
                    frame = purging ? createDefaultFrame()
                            : createFrame(first);
                    // On failure first stays true, so the next frame is built as a full frame.
                    first = false;
                } catch (Throwable e) {
                    e.printStackTrace();
                    first = true;
                    frame = createDefaultFrame();
                }

                // A new presentable restarts at the default rate instead of keeping the rate tuned
                // for the previous one.
                if (host.getPresentable() != previous) {
                    setTargetFps(DEFAULT_FPS);
                    currentFps = DEFAULT_FPS;
                    previous = host.getPresentable();
                }

                synchronized (frames) {
                    // Checked again under the lock, so a frame built after stop is dropped.
                    if (running) {
                        frames.addLast(frame);
                        double fps = currentFps;
                        if (fps != 0) {
                            commandCount += frame.getCommands().length;
                            if (commandCount > MAX_COMMANDS_PER_SECOND) {
                                // Caps the rate at 1 fps once more than 20,000 commands are
                                // queued; updateRate raises it again at the next packet.
                                currentFps = fps = Math.min(fps, 1.0);
                            }
                            // The build time is subtracted from the period. Example: at 7.5 fps
                            // the period is 133 ms, so a frame that took 40 ms to build is
                            // followed by a 93 ms wait. wait releases the monitor, so takePacket
                            // and stop can run meanwhile.
                            long toWait = (long) (1000 / fps)
                                    - (System.currentTimeMillis() - time);
                            if (toWait > 0) {
                                frames.wait(toWait);
                            }
                        } else {
                            // The list is non-empty here because a frame was just added; the
                            // counter goes back to the oldest discarded frame's number, so the
                            // dropped numbers are handed out again.
                            frameNumber.set(frames.get(0).getNumber());
                            frames.clear();
                            first = true;
                            frames.wait();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any error, including an interrupt during wait, ends the thread; running is not
            // cleared.
            e.printStackTrace();
        }
    }


    private SVGFrame createFrame(boolean fullFrame) {
        SVGFrame frame = buildFrame(fullFrame);
        // getAndIncrement gives each frame its own number even when takePacket builds one on the
        // calling thread.
        frame.setNumber(frameNumber.getAndIncrement());
        return frame;
    }

    abstract SVGFrame buildFrame(boolean fullFrame);


    private SVGFrame createDefaultFrame() {
        SVGFrame frame = buildFrame();
        frame.setNumber(frameNumber.getAndIncrement());
        return frame;
    }

    abstract SVGFrame buildFrame();

    void attachEventInfo(SVGFrame frame, boolean force) {
        // Unless forced, event info is attached at most once per 500 ms (1000 × 0.5).
        if (force || System.currentTimeMillis() - lastEventInfoTime >= 1000 * SMOOTHING_FACTOR) {
            frame.setEventInfo(profiler.getEventInfo(EVENT_INFO_LIMIT, force));
            lastEventInfoTime = System.currentTimeMillis();
        }
    }


    void start() {
        synchronized (frames) {
            // collectorThread is never cleared, so after the first start every later call returns
            // here, even after stop.
            if (collectorThread != null) {
                return;
            }
            // Set before the thread starts, so a stop() that comes before collectFrames runs is kept.
            running = true;
            collectorThread = new Thread(this::collectFrames, "Frame Collector");
            collectorThread.start();
        }
        // Refilling the window and zeroing lastTickTime makes the next takePacket only set a start
        // time.
        synchronized (frameTimes) {
            lastTickTime = 0;
            Collections.fill(frameTimes, 500L); // reset and initialize
        }
    }


    void stop() {
        synchronized (frames) {
            running = false;
            // Wakes the collector if it is waiting; it then sees running false and leaves its
            // loop.
            frames.notify();  // triggers stopping the thread
        }
    }


    private void recordTick() {
        synchronized (frameTimes) {
            // With no earlier tick (0) only the time is recorded, so no interval is measured from
            // the epoch.
            if (lastTickTime > 0) {
                long ms = System.currentTimeMillis() - lastTickTime;
                frameTimes.removeFirst();
                frameTimes.addLast(ms);
            }
            lastTickTime = System.currentTimeMillis();
        }
    }


    private long averageFrameTime() {
        synchronized (frameTimes) {
            long total = 0;
            for (Long frameTime : frameTimes) {
                total += frameTime;
            }
            // Integer division over the window, whose size stays 10 because recordTick removes one
            // sample for each one it adds.
            return total / frameTimes.size();
        }
    }


    void setTargetFps(double fps) {
        // Values above 40 are capped; 0 stops collection at the next updateRate.
        targetFps = Math.min(fps, MAX_FPS);
    }


    AnimationPacket takePacket(boolean forceFullFrame) {
        recordTick();

        // Read before updateRate, so the packet carries the rate its frames were collected at.
        double targetRate = currentFps;
        SVGFrame[] frames;
        int totalCount;
        synchronized (this.frames) {
            // A forced full frame replaces all queued frames unless the oldest one is already
            // full; it is built on the caller's thread.
            if (forceFullFrame && (this.frames.isEmpty() || !this.frames.getFirst().isFullFrame())) {
                this.frames.clear();
                this.frames.addLast(createFrame(forceFullFrame));
            }
            totalCount = this.frames.size();
            // totalCount counts only queued frames, so it is 0 when the packet holds just a
            // default frame.
            frames = this.frames.isEmpty()
                    ? new SVGFrame[]{
                    createDefaultFrame()}
                    : this.frames.toArray(new SVGFrame[0]);
            this.frames.clear();
            commandCount = 0;
        }
        updateRate();

        return new AnimationPacket(frames, targetRate, totalCount);
    }

    long currentFrameNumber() {
        return frameNumber.get();
    }


    private void updateRate() {
        if (targetFps != 0) {
            double prevRate = currentFps;
            // Example: targetFps 15 with an average interval of 500 ms gives 15 × 0.25 / 500 ×
            // 1000 = 7.5 fps; the result never falls below 0.2 fps.
            currentFps = Math.max(MIN_FPS,
                    targetFps * RATE_FACTOR / averageFrameTime() * 1000);

            // wake up the collector thread that waits while the rate is zero
            if (prevRate == 0.0) {
                synchronized (frames) {
                    frames.notify();
                }
            }
        } else {
            // With a zero rate the collector discards its queue and waits on its next pass.
            currentFps = 0;
        }
    }
}

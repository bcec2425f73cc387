/*
 * Builds SVG frames on a background thread and queues them until a consumer drains them as an
 * AnimationPacket. The collector thread paces itself from three fixed-size windows of samples:
 * render times, wait times and the intervals between drains. The queue also serves as the lock and
 * wait/notify monitor shared by start, stop, the loop and drainPacket. Call start once, then
 * drainPacket repeatedly, then stop.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventProfiler;
import com.miremex.engine.Presentable;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

@MireMexInternalAPI
abstract class SVGFrameCollector {

    private final ExperimentHost host;
    private final EventProfiler profiler;

    private static final double MAX_TARGET_FPS = 40.0;
    private static final double DEFAULT_FPS = 15.0;
    private static final double MIN_FRAME_RATE = 0.2;
    private static final long RATE_DIVISOR = 250;

    private static final int COMMANDS_LIMIT = 20_000;

    private static final long INITIAL_INTERVAL = RATE_DIVISOR * 2; // milliseconds

    private final LinkedList<Long> frameIntervals;
    private final LinkedList<Long> renderTimes;
    private final LinkedList<Long> waitTimes;
    private long lastFrameTime = 0;
    private volatile double targetFps = DEFAULT_FPS;
    private volatile double frameRate = DEFAULT_FPS;
    private volatile double rateScale = DEFAULT_FPS;
    private int pendingCommands = 0;

    private static final int EVENT_INFO_LIMIT = 50;
    private long lastEventInfoTime = 0L;

    private Thread collectorThread;

    private final AtomicLong frameNumber = new AtomicLong();
    private volatile boolean running;
    private final LinkedList<SVGFrame> frames = new LinkedList<>();

    SVGFrameCollector(ExperimentHost host) {
        this.host = host;
        this.profiler = new EventProfiler(host);
        this.lastFrameTime = 0;
        this.frameIntervals = new LinkedList<>();
        this.renderTimes = new LinkedList<>();
        this.waitTimes = new LinkedList<>();
        // Each window is seeded with ten samples, and addSample removes one for each one it adds.
        // The size stays ten, so average never divides by zero.
        for (int i = 0; i < 10; ++i) {
            frameIntervals.add(INITIAL_INTERVAL);
            renderTimes.add(25_000_000L);    // 25ms
            waitTimes.add(50_000_000L);
        }
    }

    private void collectLoop() {
        try {
            boolean full = true;
            Presentable presentable = host.getPresentable();
            // Starting 500 ms in the past makes the first wait sample about half a second,
            // matching the seeded values.
            long lastTime = System.nanoTime() - 500_000_000L;
            while (running) {
                boolean canBeMuted = false;
                synchronized (frames) {
                    // Once more than 40,000 commands are queued without a drain, the next frame is
                    // built with the variant that takes no full flag.
                    if (pendingCommands > 2 * COMMANDS_LIMIT) {
                        canBeMuted = true;
                    }
                }

                AtomicLong frameStart = new AtomicLong();
                Runnable onStart = () -> frameStart.set(System.nanoTime());
                SVGFrame frame;

                try {
                    frame = canBeMuted ? createFrame(onStart) : createFrame(full, onStart);
                    full = false;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // After a failure the next frame is requested as full, and this frame falls
                    // back to the variant without the flag.
                    full = true;
                    frame = createFrame(onStart);
                }

                // Holds the start time in nanoseconds set by onStart, or 0 if buildFrame did not
                // run it.
                long μs = frameStart.get();
                long frameEnd = System.nanoTime();

                long renderTime = frameEnd - μs;
                long waitTime = μs - lastTime;
                lastTime = frameEnd;

                addSample(renderTimes, renderTime);
                addSample(waitTimes, waitTime);
                if (host.getPresentable() != presentable) {
                    setTargetFps(DEFAULT_FPS);
                    frameRate = DEFAULT_FPS;
                    presentable = host.getPresentable();
                }

                double averageRenderMillis = 1.0 * average(renderTimes);
                double averageWaitMillis = 1.0 * average(waitTimes);

                if (averageRenderMillis > averageWaitMillis) {
                    // Render times are in nanoseconds, so multiplying by 1E-6 gives milliseconds.
                    // A 25 ms average gives 1000 / 50 = 20 frames per second. With frameRate 15
                    // that gives ceil(15/20) = 1 and a scale of 1. With freq 5 it gives ceil(3) =
                    // 3 and a scale of 1/3.
                    double freq = 1000.0 / (2.0 * averageRenderMillis * 1E-6);   // half the rate the render time allows
                    rateScale = Math.min(1.0, 1.0 / Math.ceil(1.0 / (freq / frameRate)));
                } else if (averageWaitMillis > averageRenderMillis * 2.0) {
                    rateScale = Math.min(1, rateScale * 1.5);
                }

                synchronized (frames) {
                    // Checking running under the lock means a stop() that arrives just before the
                    // wait is seen, not lost.
                    if (!running) {
                        break;
                    }
                    frames.addLast(frame);
                    if (frameRate != 0) {
                        pendingCommands += frame.getCommands().length;
                        if (pendingCommands > COMMANDS_LIMIT) {
                            // Over 20,000 pending commands, the rate is capped at one frame per
                            // second until the next drain resets the count.
                            frameRate = Math.min(1, frameRate);
                        }
                        // For example, frameRate 15 and scale 1 give 66 ms, minus the last render
                        // time in whole milliseconds. A result at or below zero skips the wait.
                        long interval = (long) (1000.0 / (frameRate * rateScale)) - renderTime / 1000000L;
                        if (interval > 0) {
                            frames.wait(interval);
                        }
                    } else {
                        // At rate zero the queue is dropped and the frame counter rewinds to the
                        // oldest dropped frame. The loop then waits until notified, and the next
                        // frame is full.
                        frameNumber.set(frames.get(0).getNumber());
                        frames.clear();
                        full = true;
                        frames.wait();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private SVGFrame createFrame(boolean full, Runnable onFrameStart) {
        SVGFrame frame = buildFrame(full, onFrameStart);
        frame.setNumber(frameNumber.getAndIncrement());
        return frame;
    }

    abstract SVGFrame buildFrame(boolean full, Runnable onFrameStart);

    private SVGFrame createFrame(Runnable onFrameStart) {
        SVGFrame frame = buildFrame(onFrameStart);
        frame.setNumber(frameNumber.getAndIncrement());
        return frame;
    }

    abstract SVGFrame buildFrame(Runnable onFrameStart);

    void updateEventInfo(SVGFrame svgFrame, boolean force) {
        if (force || System.currentTimeMillis() - lastEventInfoTime >= 500) {
            svgFrame.setEventInfo(this.profiler.getEventInfo(EVENT_INFO_LIMIT, force));
            lastEventInfoTime = System.currentTimeMillis();
        }
    }

    void start() {
        synchronized (frames) {
            if (collectorThread != null) {
                return;
            }
            // Set before the thread starts, so a stop() that comes before collectLoop runs is kept.
            running = true;
            collectorThread = new Thread(this::collectLoop, "Frame Collector");
            collectorThread.start();
        }
    }

    void stop() {
        synchronized (frames) {
            running = false;
            frames.notify();
        }
    }

    private void recordFrameInterval() {
        synchronized (frameIntervals) {
            if (lastFrameTime > 0) {
                addSample(frameIntervals, System.currentTimeMillis() - lastFrameTime);
            }
            // The first call only records a timestamp, because there is no earlier drain to
            // measure from.
            lastFrameTime = System.currentTimeMillis();
        }
    }

    private<T extends Number> void addSample(LinkedList<T> list, T value) {
        synchronized (list) {
            list.removeFirst();
            list.addLast(value);
        }
    }

    private<T extends Number> double average(LinkedList<T> list) {
        synchronized (list) {
            double sum = 0;
            for (Number number: list) {
                sum += number.doubleValue();
            }
            return sum / list.size();
        }
    }

    void setTargetFps(double fps) {
        targetFps = Math.min(fps, MAX_TARGET_FPS);
    }

    AnimationPacket drainPacket(boolean force) {
        recordFrameInterval();
        // The rate is read before updateFrameRate runs, so the packet carries the rate the queued
        // frames were paced at.
        double frameRate = this.frameRate * rateScale;
        SVGFrame[] framesCopy;
        int itemsOmitted;

        synchronized (frames) {
            // On a forced drain whose queue is empty or whose oldest frame is partial, the queue is
            // replaced by a single full frame.
            if (force && (frames.isEmpty() || !frames.getFirst().isFullFrame())) {
                frames.clear();
                frames.addLast(createFrame(force, null));
            }
            // Counts the frames drained in this call, including a single frame that replaced the
            // queue.
            itemsOmitted = frames.size();

            if (frames.isEmpty()) {
                // With nothing queued, a fresh frame is built so the packet is never empty.
                framesCopy = new SVGFrame[]{ createFrame(null) };
            } else {
                framesCopy = frames.toArray(new SVGFrame[frames.size()]);
            }

            frames.clear();
            // The command count restarts because the queued frames have been handed over.
            pendingCommands = 0;
        }

        updateFrameRate();

        return new AnimationPacket(framesCopy, frameRate, itemsOmitted);
    }

    long getFrameNumber() {
        return frameNumber.get();
    }

    private void updateFrameRate() {
        if (targetFps != 0) {
            boolean notify = frameRate == 0;
            // RATE_DIVISOR scales the average drain interval: drains every 250 ms give frameRate
            // equal to targetFps. The seeded 500 ms intervals give 15 / 2 = 7.5. The result never
            // drops below 0.2.
            frameRate = Math.max(MIN_FRAME_RATE, targetFps / (average(frameIntervals) / RATE_DIVISOR));
            // Leaving rate zero wakes the loop, which is blocked in the untimed wait.
            if (notify) {
                synchronized (frames) {
                    frames.notify();
                }
            }
        } else {
            frameRate = 0;
        }
    }
}

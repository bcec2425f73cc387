package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventProfiler;
import com.miremex.engine.Presentable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Producer-consumer implementation used for real-time animation.
 */
@MireMexInternalAPI
abstract class SVGFrameCollector {

  private final ExperimentHost host;
  private final EventProfiler profiler;

  /**
   * Starts true so the client gets a complete frame first. It is cleared once a full frame is
   * queued, and set again on pause, on a capture error, or when skipIntermediate finds no full
   * frame.
   */
  private volatile boolean fullFrameRequired = true;

  // frames per second upper limit
  private static final double MAX_FPS = 40;

  // default frame rate:
  private static final double DEFAULT_FPS = 15;

  // minimum frame rate used for FPS auto-regulation
  private static final double MIN_SPEED_FACTOR = 0.2;

  // scale applied to the average interval between packet requests
  private static final long FRAME_INTERVAL_SCALE =   250;

  // command count limit
  private static final int COMMAND_LIMIT = 20000;

  private static final long EVENT_INFO_INTERVAL_MS = 500;

  // measured in milliseconds
  private final RollingAverage frameIntervals = new RollingAverage(10, 500);

  // measured in nanoseconds
  private final RollingAverage renderTimes = new RollingAverage(10, 25_000_000);
  /**
   * Starting samples of 25 ms render time and 50 ms idle time make idle outweigh rendering until
   * real samples come in.
   */
  private final RollingAverage idleTimes = new RollingAverage(10, 50_000_000);
  private long lastFrameTime = 0;

  // frames per second limit
  private volatile double maxFps = DEFAULT_FPS;

  // actual fps currently used
  private volatile double currentFps = DEFAULT_FPS;

  // adjusting model fps depending on client capabilities,
  // used as multiplier in:
  //  fps = currentFps * speedFactor
  private volatile double speedFactor = DEFAULT_FPS;

  // commands collected since the last packet was requested
  private int commandCount = 0;

  private static final int EVENT_INFO_LIMIT = 50;

  private long lastEventInfoTime = 0;

  private volatile Thread frameThread;

  private long frameNumber = 0;

  private final BlockingDeque<SVGFrame> pendingFrames = new LinkedBlockingDeque<>();

  SVGFrameCollector(ExperimentHost host) {
    this.host = host;
    this.profiler = new EventProfiler(host);
    this.lastFrameTime = 0;
  }

  private void collectLoop() {
    Presentable presentable = host.getPresentable();
    // Starts half a second in the past, so the first idle interval is about 500 ms rather than
    // near zero.
    long lastTime = System.nanoTime() - 500_000_000L;
    while (!frameThread.isInterrupted()) {
      AtomicLong stamp = new AtomicLong();
      // The frame builder runs this when it starts rendering. Render time runs from that stamp to
      // the end of capture, and idle time from the previous capture's end to the stamp.
      Runnable performance = () -> stamp.set(System.nanoTime());
      boolean filtered = commandCount > 40000 && !fullFrameRequired;
      SVGFrame f;
      try {
        f = filtered ? captureFrame(performance) : captureFilteredFrame(performance);
      } catch (Throwable ex) {
        ex.printStackTrace();
        // failsafe approach: disable frame filtering mechanics
        f = captureFrame(performance);
        fullFrameRequired = true;
      }
      long t1 = stamp.get();
      long t2 = System.nanoTime();
      long renderTime = t2 - t1;
      long idleTime = t1 - lastTime;
      lastTime = t2;

      // compare existing presentable with one from host
      // reset fps once on experiment change
      if (host.getPresentable() != presentable) {
        setMaxFps(DEFAULT_FPS);
        currentFps = DEFAULT_FPS;
        presentable = host.getPresentable();
      }
      double avgRenderTime = renderTimes.add(renderTime).average();
      double avgIdleTime = idleTimes.add(idleTime).average();
      // Example: a 20 ms average render gives 1/0.02/2 = 25 fps. If currentFps is 60, ceil(60/25)
      // = 3, so speedFactor is 1/3 and the effective rate is 20 fps. The local maxFps hides the
      // field.
      if (avgRenderTime > avgIdleTime) {
        // model rendering is too slow, force lower fps
        // half of fps that model can provide
        double maxFps = 1. / (avgRenderTime * 1e-9) / 2;
        // rate * x = maxFps =>
        // x = rate / maxFps (with up-rounding)
        // if maxFps > rate then  x = 1
        speedFactor = maxFps > currentFps ? 1 : 1 / Math.ceil(currentFps / maxFps);
      } else if (avgIdleTime > 2 * avgRenderTime) {
        // adjust speed factor if there's too much idle time (twice greater than render time)
        speedFactor = Math.min(1, speedFactor * 1.5);
      }

      // zero fps: animation is paused, wait until notified
      boolean noAnimation = currentFps == 0;
      long sleep;
      if (noAnimation) {
        // While paused, queued frames are dropped and the next captured frame is full.
        pendingFrames.clear();
        fullFrameRequired = true;
        sleep = 0;
      } else {
        commandCount += f.getCommands().length;
        if (commandCount > COMMAND_LIMIT) {
          // too many commands: drop to at most 1 frame per second
          currentFps = Math.min(1, currentFps);
        }
        // Example: 15 fps with speedFactor 1 gives a 66 ms period. With 20 ms of rendering, the
        // loop sleeps 46 ms. A non-positive sleep captures again at once.
        sleep = (long) (1000.0 / (currentFps * speedFactor)) - renderTime / 1_000_000L;
      }

      // A wait of 0 blocks until notified, and updateFps notifies when fps leaves zero. An
      // interrupt during the wait ends the loop.
      if (noAnimation || sleep > 0) {
        synchronized (pendingFrames) {
          try {
            pendingFrames.wait(sleep);
          } catch (InterruptedException ex) {
            return;
          }
        }
      }
    }
  }

  /**
   * Queues each built frame. After a full frame has been queued, later frames no longer have to be
   * full.
   */
  private SVGFrame captureFilteredFrame(Runnable durationConsumer) {
    return buildFrame(fullFrameRequired, durationConsumer, fr -> {
      pendingFrames.add(fr);
      if (fr.isFullFrame()) {
        fullFrameRequired = false;
      }
    });
  }

  private SVGFrame captureFrame(Runnable durationConsumer) {
    return buildFrame(durationConsumer, pendingFrames::add);
  }

  abstract SVGFrame buildFrame(boolean fullFrameRequired, Runnable durationConsumer, Consumer<SVGFrame> sink);

  abstract SVGFrame buildFrame(Runnable durationConsumer, Consumer<SVGFrame> sink);

  void attachEventInfo(SVGFrame f, boolean required) {
    // Attaches event info at most once per 500 ms unless required, with at most 50 entries.
    if (required || System.currentTimeMillis() - lastEventInfoTime >= EVENT_INFO_INTERVAL_MS) {
      f.setEventInfo(profiler.getEventInfo(EVENT_INFO_LIMIT, required));
      lastEventInfoTime = System.currentTimeMillis();
    }
  }

  private void startThread() {
    // frameThread is volatile, so the unlocked first check sees a thread that another caller has
    // already started.
    if (frameThread == null) {
      synchronized (pendingFrames) {
        // second check, for synchronization
        if (frameThread == null) {
          frameThread = new Thread(this::collectLoop, "Frame Collector");
          frameThread.start();
        }
      }
    }
  }

  void stopThread() {
    frameThread.interrupt();
  }

  void setMaxFps(double fps) {
    // Capped at 40 fps.
    this.maxFps = Math.min(fps, MAX_FPS);
  }

  /**
   * Returns new animation packet, capturing a frame if none is pending.
   *
   * @param skipIntermediate if false, will return newly collected frame(s),
   *                         if true, frames before the first full frame among newly collected are dropped
   */
  AnimationPacket nextPacket(boolean skipIntermediate) {
    startThread();
    long time = System.currentTimeMillis();
    // The first request records no interval because there is no previous request time.
    if (lastFrameTime > 0) {
      frameIntervals.add(time - lastFrameTime);
    }
    updateFps();
    lastFrameTime = time;

    // computed frame rate is passed to client
    double fps = currentFps * speedFactor;

    SVGFrame[] frames;
    boolean localSkipIntermediate = skipIntermediate;
    boolean idle = false;

    // Repeats until at least one frame remains. With skipIntermediate, frames before the first
    // full one are cut away.
    while (true) {

      // retrieve accumulated frames
      List<SVGFrame> list = new ArrayList<>(pendingFrames.size());
      pendingFrames.drainTo(list);
      frames = list.toArray(new SVGFrame[list.size()]);
      if (localSkipIntermediate) {
        int skipBefore = 0; // skip frames before first full frame
        // If no full frame is pending, every frame is dropped and a new full frame is captured on
        // the next pass.
        for (; skipBefore < frames.length; skipBefore++) {
          if (frames[skipBefore].isFullFrame()) {
            break;
          }
        }
        int total = frames.length - skipBefore;
        SVGFrame[] result = new SVGFrame[total];
        System.arraycopy(frames, skipBefore, result, 0, total);
        frames = result;
      }

      if (frames.length != 0) {
        // success, new frames obtained
        break;
      }

      // no frames are pending, capture new frame now
      if (localSkipIntermediate) {
        fullFrameRequired = true;
        captureFilteredFrame(null);
      } else {
        captureFrame(null);

        // A frame captured here on demand is reported to the packet with a count of 0.
        idle = true;
      }
    }

    // assign frame numbers
    for (SVGFrame fr : frames) {
      // Frame numbers keep increasing across packets and are never reset.
      fr.setNumber(frameNumber++);
    }

    // reset command count for current frame
    commandCount = 0;
    AnimationPacket p = new AnimationPacket(frames, fps, idle ? 0 : frames.length);
    return p;
  }

  private void updateFps() {
    // Zero maxFps pauses animation, and collectLoop then waits until notified.
    if (maxFps == 0) {
      currentFps = 0;
    } else {
      boolean noAnimation = currentFps == 0;
      // The rate follows how often the client polls. With maxFps 15, requests every 250 ms give 15
      // fps and requests every 500 ms give 7.5 fps, never below 0.2.
      currentFps = Math.max(MIN_SPEED_FACTOR, maxFps * FRAME_INTERVAL_SCALE / frameIntervals.average());
      // Wakes the collector thread when animation resumes from zero fps.
      if (noAnimation) {
        synchronized (pendingFrames) {
          pendingFrames.notify();
        }
      }
    }
  }

  /**
   * Fixed-size ring of samples, prefilled with the initial value so the average is defined from
   * the start. Example: a window of 10 with initial 500 has sum 5000. Adding 300 gives sum 4800
   * and average 480.
   */
  static private final class RollingAverage {

    final long[] samples;
    int counter = 0;
    volatile long sum;

    RollingAverage(int windowSize, long initial) {
      samples = new long[windowSize];
      sum = initial * windowSize;
      for (int i = 0; i < windowSize; i++) {
        samples[i] = initial;
      }
    }

    synchronized RollingAverage add(long timeMillis) {
      // Replaces the oldest sample, keeping sum equal to the window total without summing again.
      sum = sum + timeMillis - samples[counter];
      samples[counter] = timeMillis;
      counter = (counter + 1) % samples.length;
      return this;
    }

    double average() {
      return (double) sum / samples.length;
    }
  }
}

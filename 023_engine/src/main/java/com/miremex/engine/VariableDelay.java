package com.miremex.engine;

import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.UiMessages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Base class representing evaluator of different kinds of delays. It is based on a
 * circular buffer of doubles or arrays sampled at a fixed time step. Delay time is
 * specified by the user and is the difference between freezing the delay value and using it at
 * the output. These kinds of delays are
 * <i>{@link Type#EXACT_DELAY}</i>,
 * <i>{@link Type#INFORMATION_DELAY}</i>
 * and <i>{@link Type#MATERIAL_DELAY}</i>.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable {

	private static final long serialVersionUID = -7758956657883566283L;

	/**
	 * The type of the delay.
	 */
    public enum Type {
        /**
         * Exact delay: when the delay time grows, the gap is filled with the missing value.
         */
        EXACT_DELAY,
        /**
         * Information delay: when the delay time grows, the gap is filled with the latest
         * stored sample.
         */
        INFORMATION_DELAY,

        /**
         * Material delay: stored samples are kept when the delay time changes, and samples
         * written to an occupied slot are added together.
         */
        MATERIAL_DELAY
    }

    /**
     * Exactly one of samples and hyperSamples is used: dimensions null means scalar mode, anything
     * else means array mode.
     */
    private final Type delayType;
    private final Dimension[] dimensions;

    /**
     * Not serialized; readObject restores it from the stream.
     */
    private transient Engine engine;

    /**
     * A sample is due every timeStep. An input read within tolerance before the due time is held
     * as an early capture. That capture is used only if the store call comes more than
     * upperTolerance late. Example: step 1.0, sample due at 5.0: a call at 4.95 captures, and a
     * store at 5.3 uses the captured value.
     */
    private final double timeStep;
    private final double tolerance;
    private final double upperTolerance;
    private final double startTime;

    private long sampleCount;
    private double nextSampleTime;
    /**
     * Time of the held early capture, or NaN when none is held. The captured value sits in
     * cachedInput or inputBuffer.
     */
    private double pendingTime = Double.NaN;

    /**
     * The ring keeps (writeIndex - readIndex) modulo capacity equal to the delay in slots. Both
     * indices always advance together. Equal indices mean a ring exactly full, not an empty one.
     */
    private int readIndex, writeIndex;
    private double[] samples;
    private HyperArray[] hyperSamples;
    private HyperArray inputBuffer;
    private double cachedInput;
    /**
     * For material delays a set bit marks a slot holding stored material. Such slots are added to
     * rather than overwritten, and they block shrinking.
     */
    private BitSet materialFlags;

    /**
     * -1 until the buffer is first configured; every "lastDelayTime < 0" check means "not
     * configured yet".
     */
    private double lastDelayTime;
    private final double shrinkPeriod;
    private double shrinkAllowedTime;

    /**
     * A constructor for scalar-valued delays.
     *
     * @param delayType the kind of delay evaluator to create
     * @param owner the agent which owns the delay
     */
    public VariableDelay(Type delayType, Agent owner) {
        this(delayType, owner, null);
    }

    /**
     * A constructor for array-valued delays.
     *
     * @param delayType the kind of delay evaluator to create
     * @param owner the agent which owns the delay
     * @param dimsHyperArr the array dimensions
     */
    public VariableDelay(Type delayType, Agent owner, Dimension... dimsHyperArr) {
        if (delayType == null) {
            throw new IllegalArgumentException(UiMessages.NULL_DELAY_TYPE);
        }
        if (owner == null) {
            throw new IllegalArgumentException(UiMessages.NULL_AGENT);
        }
        this.delayType = delayType;
        dimensions = dimsHyperArr;
        lastDelayTime = -1.0;
        readIndex = writeIndex = 0;
        shrinkAllowedTime = Double.NEGATIVE_INFINITY;
        samples = (dimsHyperArr != null) ? null : new double[0];
        hyperSamples = (dimsHyperArr != null) ? new HyperArray[0] : null;
        inputBuffer = (dimsHyperArr != null) ? new HyperArray(dimsHyperArr) : null;
        materialFlags = (delayType == Type.MATERIAL_DELAY) ? new BitSet() : null;
        engine = owner.getEngine();
        timeStep = engine.getHTOL();
        tolerance = timeStep * 0.1;
        upperTolerance = tolerance * 2;
        startTime = engine.time();
        // Example: start 0 and stop 100 give a shrink period of 10. Without a finite, later stop
        // time the period is 10000 steps.
        shrinkPeriod = (!Double.isInfinite(engine.getStopTime()) && (engine.getStopTime() > engine.getStartTime()))
            ? ((engine.getStopTime() - engine.getStartTime()) / 10.0)
            : timeStep * 10000;
        nextSampleTime = startTime;
        sampleCount = 0;
    }

    /**
     * Reads the current value of the input and stores it in the internal buffer
     * when a sample is due at the current time.
     * <p>
     * This method should be called before {@link #getScalar} or {@link #getArray}.
     */
    @MireMexInternalCodegenAPI
    public final void storeSample() {
        updateToTime(engine.time());
    }

    /**
     * Delay-time changes are applied first, so the write below goes into a ring sized for the
     * current delay.
     */
    final void updateToTime(double t) {
        updateDelay(t);

        if (t < nextSampleTime) {
            if (t >= nextSampleTime - tolerance) {
                // Save the input for early sample
                captureInput(t);
            } else {
                pendingTime = Double.NaN;
            }
            return;
        }

        // If time is already somewhat beyond the time when we need to store value in buffer,
        // we store the previously "pending" sample in buffer
        if (t > nextSampleTime + upperTolerance && pendingTime >= nextSampleTime - tolerance) {
            // keep the pending sample
        } else {
            // The call is near the due time, or the capture is too old, so the input is read now.
            pendingTime = Double.NaN;
        } // pending out of tolerance, discard
        int bufferCapcity;
        if (dimensions == null) {
            bufferCapcity = samples.length;
            // value is previously captured or want to freeze immediately
            double input = Double.isNaN(pendingTime) ? getInput() : cachedInput;
            // Material adds into a flagged slot, except when writeIndex equals readIndex; that
            // slot is the outgoing one and is overwritten.
            if (delayType == Type.MATERIAL_DELAY && (writeIndex != readIndex) && materialFlags.get(writeIndex)) {
                samples[writeIndex] += input;
            } else {
                samples[writeIndex] = input;
            }
        } else {
            bufferCapcity = hyperSamples.length;
            if (delayType == Type.MATERIAL_DELAY && (writeIndex != readIndex) && materialFlags.get(writeIndex)) {
                if (Double.isNaN(pendingTime)) {
                    getInput(inputBuffer);
                }
                hyperSamples[writeIndex].add(inputBuffer);
            } else if (Double.isNaN(pendingTime)) {
                getInput(hyperSamples[writeIndex]);
            } else {
                hyperSamples[writeIndex].copyFrom(inputBuffer);
            }
        }

        // The read slot's material leaves on this step. Clearing before setting means the set wins
        // when both indices are equal.
        if (delayType == Type.MATERIAL_DELAY) {
            materialFlags.clear(readIndex);
            materialFlags.set(writeIndex);
        }

        // Increment two buffer indices at once to maintain their difference
        writeIndex = (writeIndex + 1) % bufferCapcity;
        readIndex = (readIndex + 1) % bufferCapcity;
        // One call stores at most one sample, however far t is past the due time.
        advanceSampleTime();

        // After a capture is used, the next sample may already be inside its early window, so the
        // input is captured again.
        if (!Double.isNaN(pendingTime)) {
            if (t >= nextSampleTime - tolerance) {
                // Save the input for early sample
                captureInput(t);
            } else {
                pendingTime = Double.NaN;
            }
        }
    }

    private void captureInput(double t) {
        if (dimensions == null) {
            cachedInput = getInput();
        } else {
            getInput(inputBuffer);
        }
        pendingTime = t;
    }

    private void advanceSampleTime() {
        ++sampleCount;
        // Recomputed rather than accumulated, so rounding does not build up. Example: step 0.1
        // after three samples gives startTime + 0.3.
        nextSampleTime = startTime + (double) sampleCount * timeStep;
    }

    // Fill the buffer with the latest known data in order to keep it consistent
    private void fillMissedSamples(double t) {
        int bufferCapcity;
        // Example: step 0.1, next sample 1.0, t = 1.25. The slots for 1.0 and 1.1 repeat the
        // previous value, and nextSampleTime becomes 1.2.
        if (t - nextSampleTime < timeStep) {
            return; // everything's OK
        }
        pendingTime = Double.NaN;
        do {
            if (dimensions == null) {
                bufferCapcity = samples.length;
                samples[writeIndex] = samples[(writeIndex - 1 + bufferCapcity) % bufferCapcity];
            } else {
                bufferCapcity = hyperSamples.length;
                hyperSamples[writeIndex].copyFrom(hyperSamples[(writeIndex - 1 + bufferCapcity) % bufferCapcity]);
            }
            if (delayType == Type.MATERIAL_DELAY) {
                materialFlags.clear(readIndex);
                materialFlags.set(writeIndex);
            }
            writeIndex = (writeIndex + 1) % bufferCapcity;
            readIndex = (readIndex + 1) % bufferCapcity;
            advanceSampleTime();
        } while (t - nextSampleTime >= timeStep);
    }

    // Update buffer capacity, fill new slots, adjust indices and save
    // new delay value
    private void updateDelay(double t) {
        final double delayTime = getDelayTime();
        // check if delayTime is numeric
        if (Double.isNaN(delayTime) || Double.isInfinite(delayTime)) {
            // Non-finite delay times stop the run. Negative ones are treated as zero below.
            throw new RuntimeException(UiMessages.INVALID_DELAY_TIME + delayTime);
        }

        double actualDelayTime = delayTime < 0.0 ? 0.0 : delayTime;

        // The first call always gets past here because lastDelayTime starts at -1.
        if (actualDelayTime == lastDelayTime) {
            fillMissedSamples(t);
            return;
        } // nothing to do but fill the missed samples

        // Missed samples are written first, so the shrink and stretch below see a ring that is
        // current up to t.
        fillMissedSamples(t);

        // Calculate buffer capacity needed to deliver the same element
        // at the output with the previous and new delay values.
        // If old buffer was not yet allocated, assign 1 to old capacity.
        final int oldSteps = (lastDelayTime > 0.0) ? delaySteps(lastDelayTime) : 1;
        // One slot more than whole steps, because a written slot becomes readable only after the
        // indices advance. Example: delay 2.5 with step 1.0 needs ceil(2.5) + 1 = 4 slots, and
        // delay 0 needs 1.
        final int newSteps = delaySteps(actualDelayTime);

        // At the start time the ring is refilled with the initial value, so no shrink or stretch
        // is needed.
        if (t == startTime) {
            // Shortcut initialization and normalization
            fillWithInitial(newSteps);
            lastDelayTime = actualDelayTime;
            return; // at startTime we reset configuration
        }

        int bufferCapcity = (dimensions == null) ? samples.length : hyperSamples.length;

        // Shrink if we have more samples than needed
        if (newSteps < oldSteps) {
            // Exact delays drop the oldest samples by moving readIndex forward. The others drop
            // the newest by moving writeIndex back, and flagged material beyond it keeps its
            // value.
            int shrinkSteps = oldSteps - newSteps;
            switch (delayType) {
                case EXACT_DELAY:
                    readIndex = (readIndex + shrinkSteps) % bufferCapcity;
                    break;
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    writeIndex = (writeIndex - shrinkSteps + bufferCapcity) % bufferCapcity;
                    if (writeIndex < 0) {
                        throw new IllegalStateException();
                    }
                    break;
            }
        }

        // Ensure that buffer capacity is large enough to contain given number of elements
        bufferCapcity = ensureCapacity(newSteps, t);

        // Stretch (or fill the missing) if we have not so much samples
        // as it is desired
        if (newSteps > oldSteps) {
            int stretchSteps = newSteps - oldSteps;
            switch (delayType) {
                // The ring grows backwards from readIndex. The current output is copied first, and
                // the missing value is read only after that copy, so by default the output holds
                // steady for the extra steps.
                case EXACT_DELAY:{
                    if (dimensions == null) {
                        samples[(readIndex - stretchSteps + bufferCapcity) % bufferCapcity] = samples[readIndex];
                        final double offset = getMissingValue();
                        while (stretchSteps > 0) {
                            samples[readIndex] = offset;
                            readIndex = (readIndex - 1 + bufferCapcity) % bufferCapcity;
                            --stretchSteps;
                        }
                    } else {
                        hyperSamples[(readIndex - stretchSteps + bufferCapcity) % bufferCapcity].copyFrom(hyperSamples[readIndex]);
                        // offset is a slot object filled in place, then copied to the remaining
                        // gap.
                        final HyperArray offset = hyperSamples[readIndex];
                        getMissingValue(offset);
                        readIndex = (readIndex - 1 + bufferCapcity) % bufferCapcity;
                        --stretchSteps;
                        while (stretchSteps > 0) {
                            hyperSamples[readIndex].copyFrom(offset);
                            readIndex = (readIndex - 1 + bufferCapcity) % bufferCapcity;
                            --stretchSteps;
                        }
                    }
                    break;
                }
                case INFORMATION_DELAY:
                case MATERIAL_DELAY: {
                    if (dimensions == null) {
                        double offset;
                        // For information delays the latest stored sample is taken
                        if (delayType == Type.INFORMATION_DELAY) {
                            offset = samples[(writeIndex - 1 + bufferCapcity) % bufferCapcity];
                        } else {
                            offset = getMissingValue();
                        }
                        while (stretchSteps > 0) {
                            // Flagged slots hold material kept by an earlier shrink and are left
                            // untouched.
                            if (delayType != Type.MATERIAL_DELAY || !materialFlags.get(writeIndex)) {
                                samples[writeIndex] = offset;
                            }
                            writeIndex = (writeIndex + 1) % bufferCapcity;
                            --stretchSteps;
                        }
                    } else {
                        // -skip filled elements, if any
                        // -get first available index for write
                        // -use its value as offset
                        // -fill the rest
                        if (delayType == Type.MATERIAL_DELAY) {
                            // Flagged leading slots count toward the stretch without being
                            // written.
                            while (stretchSteps > 0 && materialFlags.get(writeIndex)) {
                                writeIndex = (writeIndex + 1) % bufferCapcity;
                                --stretchSteps;
                            }
                        }
                        if (stretchSteps > 0) {
                            final HyperArray offset = hyperSamples[writeIndex];
                            if (delayType == Type.MATERIAL_DELAY) {
                                getMissingValue(offset);
                            } else {
                                offset.copyFrom(hyperSamples[(writeIndex - 1 + bufferCapcity) % bufferCapcity]);
                            }
                            writeIndex = (writeIndex + 1) % bufferCapcity;
                            --stretchSteps;
                            while (stretchSteps > 0) {
                                if (delayType != Type.MATERIAL_DELAY || !materialFlags.get(writeIndex)) {
                                    hyperSamples[writeIndex].copyFrom(offset);
                                }
                                writeIndex = (writeIndex + 1) % bufferCapcity;
                                --stretchSteps;
                            }
                        }
                    }
                    break;
                }
            }
        }

        lastDelayTime = actualDelayTime;
    }

    private int delaySteps(final double delayTime) {
        return (int) Math.ceil(delayTime / timeStep) + 1;
    }

    /**
     * Growing happens whenever the ring is too small. Shrinking also needs shouldShrink and then
     * postpones the next shrink by shrinkPeriod.
     */
    private int ensureCapacity(final int steps, final double t) {
        final int minCapacity = steps;
        int bufferCapcity;
        if (dimensions == null) {
            bufferCapcity = samples.length;
            if (minCapacity > bufferCapcity) {
                // want to grow the buffer
                final int desiredCapacity = newCapacity(bufferCapcity, minCapacity, t);
                resizeSamples(desiredCapacity);
            } else if (shouldShrink(bufferCapcity, minCapacity, t)) {
                // want to shrink the buffer
                final int desiredCapacity = grownCapacity(minCapacity);
                resizeSamples(desiredCapacity);
                shrinkAllowedTime = t + shrinkPeriod;
            }
            bufferCapcity = samples.length;
        }
        else {
            bufferCapcity = hyperSamples.length;
            if (minCapacity > bufferCapcity) {
                // want to grow the buffer
                final int desiredCapacity = newCapacity(bufferCapcity, minCapacity, t);
                resizeHyperSamples(desiredCapacity);
            } else if (shouldShrink(bufferCapcity, minCapacity, t)) {
                // want to shrink the buffer
                final int desiredCapacity = grownCapacity(minCapacity);
                resizeHyperSamples(desiredCapacity);
                shrinkAllowedTime = t + shrinkPeriod;
            }
            bufferCapcity = hyperSamples.length;
        }
        return bufferCapcity;
    }

    // Capacity growth policy: one and a half times plus one
    private int grownCapacity(int minCapacity) {
        // Example: 10 gives 16, and 1 gives 2, so growth never stalls.
        return minCapacity * 3 / 2 + 1;
    }

    private void fillWithInitial(final int steps) {
        int bufferCapcity;
        if (dimensions == null) {
            bufferCapcity = samples.length;
            if (steps > bufferCapcity) {
                samples = new double[steps];
                bufferCapcity = steps;
            }
            final double value = getInitialValue();
            Arrays.fill(samples, value);
        } else {
            bufferCapcity = hyperSamples.length;
            if (steps > bufferCapcity) {
                final HyperArray[] resized = new HyperArray[steps];
                final int len = Math.min(hyperSamples.length, resized.length);
                System.arraycopy(hyperSamples, 0, resized, 0, len);
                for (int i = len; i < resized.length; ++i) {
                    resized[i] = new HyperArray(dimensions);
                }
                hyperSamples = resized;
                bufferCapcity = steps;
            }
            if (bufferCapcity > 0) {
                final HyperArray first = hyperSamples[0];
                getInitialValue(first);
                for (int i = 1; i < bufferCapcity; ++i) {
                    hyperSamples[i].copyFrom(first);
                }
            }
        }
        readIndex = 0;
        // Example: 3 steps give writeIndex 3 in a buffer of 5, and 0 in a buffer of 3.
        writeIndex = steps % bufferCapcity;
        if (delayType == Type.MATERIAL_DELAY) {
            materialFlags.set(0, steps);
        }
    }

    /* Relocate data into a new buffer of the given capacity. */
    private void resizeSamples(int newCapacity) {
        // Flags are remapped first because the copy below resets the indices they are based on.
        if (delayType == Type.MATERIAL_DELAY) {
            resizeMaterialFlags(newCapacity, samples.length);
        }
        final double[] data = new double[newCapacity];
        if (lastDelayTime < 0.0) {
            // nothing to do
        } else if (readIndex < writeIndex) {
            // meaningful elements are at the single span
            if (delayType != Type.MATERIAL_DELAY) {
                // Use buffer difference to find amount of elements to copy
                int len = writeIndex - readIndex;
                // Example: readIndex 2, writeIndex 5, new capacity 8: slots 2..4 move to 0..2 and
                // writeIndex becomes 3.
                System.arraycopy(samples, readIndex, data, 0, len);
            } else {
                // Material slots past writeIndex may still hold flagged material, so the whole
                // ring from readIndex is copied, up to the new capacity.
                int len = Math.min(samples.length - readIndex, newCapacity);
                System.arraycopy(samples, readIndex, data, 0, len);
                int len2 = Math.min(readIndex, newCapacity - len);
                if (len2 > 0) {
                    System.arraycopy(samples, 0, data, len, len2);
                }
            }
            // correct the buffer difference due to ring change
            writeIndex = (writeIndex - readIndex) % newCapacity;
            // zero-base buffer indices
            readIndex = 0;
        } else {
            // meaningful elements cross ring edge
            // bufSize - readIndex + writeIndex
            int len = samples.length - readIndex;
            // Example: old capacity 6, readIndex 4, writeIndex 2, new capacity 9: slots 4, 5, 0, 1
            // move to 0..3 and writeIndex becomes 4.
            System.arraycopy(samples, readIndex, data, 0, len);
            if (delayType != Type.MATERIAL_DELAY) {
                // copy writeIndex elements
                System.arraycopy(samples, 0, data, len, writeIndex);
            } else {
                int len2 = Math.min(readIndex, newCapacity - len);
                System.arraycopy(samples, 0, data, len, len2);
            }
            // correct the buffer difference due to ring change
            writeIndex = (writeIndex + len) % newCapacity;
            // zero-base buffer indices
            readIndex = 0;
        }
        samples = data;
    }

    /*
     * Resize hyper-arrays. First 'len' elements reference the previous arrays,
     * the rest are newly instantiated.
     */
    private void resizeHyperSamples(int newCapacity) {
        if (delayType == Type.MATERIAL_DELAY) {
            resizeMaterialFlags(newCapacity, hyperSamples.length);
        }
        final HyperArray[] data = new HyperArray[newCapacity];
        // Slot objects move by reference, and only slots past len get new arrays. Before
        // configuration every slot is new, so the array made by getArray is replaced.
        int len = 0;
        if (lastDelayTime < 0.0) {
            // nothing to do
        } else if (readIndex < writeIndex) {
            // meaningful elements are at the single span
            // bufSize - readIndex + writeIndex
            len = Math.min(hyperSamples.length - readIndex, newCapacity);
            System.arraycopy(hyperSamples, readIndex, data, 0, len);
            int len2 = Math.min(readIndex, newCapacity - len);
            if (len2 > 0) {
                System.arraycopy(hyperSamples, 0, data, len, len2);
            }
            // correct the buffer difference due to ring change
            writeIndex = (writeIndex - readIndex) % newCapacity;
            // zero-base buffer indices
            readIndex = 0;
            len += len2;
        } else {
            // meaningful elements cross ring edge
            // bufSize - readIndex + writeIndex
            len = hyperSamples.length - readIndex;
            System.arraycopy(hyperSamples, readIndex, data, 0, len);
            int len2 = Math.min(readIndex, newCapacity - len);
            System.arraycopy(hyperSamples, 0, data, len, len2);
            // correct the buffer difference due to ring change
            writeIndex = (writeIndex + len) % newCapacity;
            // zero-base buffer indices
            readIndex = 0;
            len += len2;
        }
        hyperSamples = data;
        for (int i = len; i < hyperSamples.length; ++i) {
            hyperSamples[i] = new HyperArray(dimensions);
        }
    }

    private void resizeMaterialFlags(final int newCapacity, final int oldBufSize) {
        BitSet resized;
        // Rotates the flags like the samples, with the bit at readIndex moving to 0.
        // BitSet.get(from, to) returns a new set shifted to start at 0.
        if (readIndex < writeIndex) {
            // meaningful elements are at the single span
            // bufSize - readIndex + writeIndex
            int len = Math.min(oldBufSize - readIndex, newCapacity);
            resized = materialFlags.get(readIndex, readIndex + len);
            int len2 = Math.min(readIndex, newCapacity - len);
            if (len2 > 0) {
                int i = materialFlags.nextSetBit(0);
                while (i >= 0 && i < len2) {
                    resized.set(len + i);
                    i = materialFlags.nextSetBit(i + 1);
                }
            }
        } else {
            // meaningful elements cross ring edge
            // bufSize - readIndex + writeIndex
            int len = oldBufSize - readIndex;
            resized = materialFlags.get(readIndex, oldBufSize);
            int len2 = Math.min(readIndex, newCapacity - len);
            for (int i = materialFlags.nextSetBit(0); (i >= 0) && (i < len2); i = materialFlags.nextSetBit(i + 1)) {
                resized.set(len + i);
            }
        }
        materialFlags = resized;
    }

    /**
     * @param bufferSize - previous buffer size (capacity)
     * @param heldSteps - need space (newCapacity)
     * @return true if it is desired and possible to shrink the buffer
     */
    private boolean shouldShrink(int bufferSize, int heldSteps, double time) {
        // Example: capacity 30 allows a shrink only for 9 steps or fewer. A NaN time never passes.
        if (heldSteps >= bufferSize / 3 || !(time >= shrinkAllowedTime)) {
            return false;
        }
        if (delayType != Type.MATERIAL_DELAY) {
            return true;
        }
        // A material ring shrinks only if no flagged slot lies outside the span from readIndex to
        // writeIndex.
        if (readIndex < writeIndex) {
            // meaningful elements are at the single span
            // bufSize - readIndex + writeIndex
            if (writeIndex - readIndex > heldSteps) {
                return false;
            }
            if (materialFlags.nextSetBit(writeIndex) >= 0) {
                return false;
            }
            int idx = materialFlags.nextSetBit(0);
            if (idx >= 0 && idx < readIndex) {
                return false;
            }
        } else {
            // meaningful elements cross ring edge
            if (writeIndex + bufferSize - readIndex > heldSteps) {
                return false;
            }
            int idx = materialFlags.nextSetBit(writeIndex);
            if (idx >= 0 && idx < readIndex) {
                return false;
            }
        }
        return true;
    }

    private int newCapacity(int prevSize, int desSize, double time) {
        // Example: from 10, needing 12 gives 16 and needing 20 gives 20.
        if (delayType == Type.EXACT_DELAY && !(time > startTime)) {
            return desSize;
        }
        int g = grownCapacity(prevSize);
        return (g < desSize) ? desSize : g;
    }

    /**
     * Returns current scalar input value. This method is used if the delay time is scalar.
     */
    @MireMexInternalCodegenAPI
    public double getInput() {
        // Scalar-mode subclasses must override this.
        throw new RuntimeException(UiMessages.INPUT_NOT_DEFINED);
    }

    /**
     * Returns initial delay value. Applied at model start.
     * Default value = 0.
     */
    @MireMexInternalCodegenAPI
    public double getInitialValue() {
        return 0;
    }

    /**
     * Returns the value used to fill the buffer when the delay time increases.
     */
    @MireMexInternalCodegenAPI
    public double getMissingValue() {
        // Read during an exact-delay stretch, when samples[readIndex] is the current output.
        return (delayType == Type.EXACT_DELAY) ? samples[readIndex] : 0.0;
    }

    /**
     * Accepts current-time array value. This method is used if the delay time is scalar, but the
     * input has (arbitrary-valued) array type.
     *
     * @param inputBuffer the argument to accept the input to
     */
    @MireMexInternalCodegenAPI
    public void getInput(HyperArray inputBuffer) {
        throw new RuntimeException(UiMessages.INPUT_NOT_DEFINED);
    }

    /**
     * Returns initial array value. Used if the delay time is scalar, but the output has array
     * type.
     *
     * @param defaultBuffer the argument to accept the value to
     */
    @MireMexInternalCodegenAPI
    public void getInitialValue(HyperArray defaultBuffer) {
        Arrays.fill(defaultBuffer.getData(), 0.0);
    }

    /**
     * Accepts the value used to fill the buffer when the delay time increases.
     *
     * @param offsetBuffer the argument to accept the value to
     */
    @MireMexInternalCodegenAPI
    public void getMissingValue(HyperArray offsetBuffer) {
        if (delayType == Type.EXACT_DELAY) {
            offsetBuffer.copyFrom(hyperSamples[readIndex]);
        } else {
            Arrays.fill(offsetBuffer.getData(), 0.0);
        }
    }

    /**
     * Returns current value of delay time as scalar-type expression.
     */
    public abstract double getDelayTime();

    /**
     * Returns the scalar value held in the delay at the current time.
     */
    public final double getScalar() {
        // Before configuration the initial value is served from a one-slot buffer created on
        // demand.
        if (lastDelayTime < 0.0) {
            if (samples.length == 0) {
                samples = new double[1];
                samples[0] = getInitialValue();
            }
            return samples[0];
        }
        double t = engine.time();
        int idx = indexAtTime(t, samples.length);
        return samples[idx];
    }

    /**
     * Returns the array value held in the delay at the current time.
     * Should be used if the input has array type.
     */
    public final HyperArray getArray() {
        if (lastDelayTime < 0.0) {
            if (hyperSamples.length == 0) {
                hyperSamples = new HyperArray[1];
                hyperSamples[0] = new HyperArray(dimensions);
                getInitialValue(hyperSamples[0]);
            }
            return hyperSamples[0];
        }
        double t = engine.time();
        int idx = indexAtTime(t, hyperSamples.length);
        return hyperSamples[idx];
    }

    // Get stateful delay value at time t
    private int indexAtTime(final double t, final int bufferCapcity) {
        // The index moves one slot per elapsed step but stops before writeIndex. Example: step
        // 0.1, readIndex 2, writeIndex 5, t 0.15 past due: index 4.
        double remaining = t - nextSampleTime;
        if (remaining < 0.0) {
            return readIndex;
        }
        int idx = readIndex;
        do {
            idx = (idx + 1) % bufferCapcity;
            if (idx == writeIndex) {
                // we want the last available element
                return (writeIndex - 1 + bufferCapcity) % bufferCapcity;
            }
        } while ((remaining -= timeStep) >= 0.0);
        return idx;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Default fields are read first, then the transient engine is taken from the stream.
        engine = StateInputStream.engineOf(stream);
    }

}

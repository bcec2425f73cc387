package com.miremex.engine;

import com.miremex.engine.internal.EngineSerialization;
import com.miremex.engine.internal.InternalMessages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Fixed-step delay line sampled every engine HTOL from the creation time. It is scalar when
 * dimensions is null and HyperArray otherwise. headIndex is the next write slot and tailIndex the
 * oldest; both advance together, so the occupied span stays equal to the step count, and head ==
 * tail means the whole ring is occupied.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable {

    private static final long serialVersionUID = -7758956657883566283L;

    public enum Type {
        EXACT_DELAY,
        INFORMATION_DELAY,
        /**
         * Input values are summed between samples
         */
        MATERIAL_DELAY
    }

    private final Type type;
    private final double startTime;
    private final Dimension[] dimensions;

    private transient Engine engine;

    private double scalarSample;
    private HyperArray hyperSample;
    private double pendingSample = Double.NaN;

    // sampling

    private final double timeStep;
    private double lastSampleTime;
    private long sampleCount;

    // delay line implementation

    private double[] scalarBuffer; // empty until first measurement
    private HyperArray[] arrayBuffer; // empty until first measurement

    private final double historyLength; // time to wait after a shrink before the buffer may shrink again

    private BitSet materialFlags;
    private int headIndex; // index of the next sample position, non-negative
    private int tailIndex; // index of the oldest sample, non-negative
    private double lastResizeTime;

    private final double tolerance; // how far new time stamp has to be away from last one to be considered a new step
    private final double windowLength; // a period of time when a time step is considered "closed", it is basically 2 * tolerance
    private double lastDelayTime;

    public VariableDelay(Type type, Agent agent) {
        this(type, agent, null);
    }

    public VariableDelay(Type type, Agent agent, Dimension... dimensions) {
        if (type == null)
            throw new IllegalArgumentException(InternalMessages.TYPE_IS_NULL);
        if (agent == null)
            throw new IllegalArgumentException(InternalMessages.AGENT_IS_NULL);

        this.type = type;
        this.dimensions = dimensions;

        lastDelayTime = -1;
        headIndex = tailIndex = 0;
        lastResizeTime = Double.NEGATIVE_INFINITY;
        // Exactly one of scalarBuffer and arrayBuffer is non-null, chosen by dimensions; it stays
        // zero-length until updateDelay or a getter sizes it.
        scalarBuffer = dimensions == null ? new double[0] : null;
        arrayBuffer = dimensions != null ? new HyperArray[0] : null;
        hyperSample = dimensions != null ? new HyperArray(dimensions) : null;
        materialFlags = type == Type.MATERIAL_DELAY ? new BitSet() : null;

        engine = agent.getEngine();
        timeStep = engine.getHTOL();
        // With HTOL 1, tolerance is 0.1 and windowLength is 0.2.
        tolerance = timeStep * 0.1; // 10% of time between steps
        windowLength = 2 * tolerance;

        startTime = engine.time();
        // Minimum time between shrinks. With start 0 and stop 100 it is 10; with an infinite or
        // non-increasing stop it is 10000 * timeStep.
        historyLength = !Double.isInfinite(engine.getStopTime()) && engine.getStopTime() > engine.getStartTime() ? (engine.getStopTime() - engine.getStartTime()) / 10 : 10000 * timeStep;
        lastSampleTime = startTime;
        sampleCount = 0;
    }

    @MireMexInternalCodegenAPI
    public final void storeSample() {
        double envTime = engine.time();
        advance(envTime);
    }

    /**
     * updateDelay runs first so that missed steps are filled and the ring is resized before this
     * step writes into it.
     */
    final void advance(double envTime) {
        updateDelay(envTime);
        // lastSampleTime is the next due grid time. Earlier calls never push; within tolerance
        // they only capture a pending value.
        if (envTime < lastSampleTime) {
            if (envTime >= lastSampleTime - tolerance) {
                captureSample(envTime);
            } else {
                pendingSample = Double.NaN; // discard out of tolerance
            }
            return;
        }

        // A captured value is kept only when this call is more than windowLength past the due time
        // and the value was captured no earlier than tolerance before it; otherwise live input is
        // used.
        if (!(envTime > lastSampleTime + windowLength && pendingSample >= lastSampleTime - tolerance)) {
            pendingSample = Double.NaN; // pending sample considered invalid
        }

        int bufferLength;
        if (dimensions == null) {
            bufferLength = scalarBuffer.length;
            // pendingSample holds the capture time, with NaN meaning nothing is captured; the
            // captured value itself is in scalarSample or hyperSample.
            double input = Double.isNaN(pendingSample) ? getInput() : scalarSample;
            // A set flag at head marks an element still accumulating, so input is added to it
            // instead of overwriting.
            if (type == Type.MATERIAL_DELAY && headIndex != tailIndex && materialFlags.get(headIndex)) { // incomplete element
                scalarBuffer[headIndex] += input; // add current input to previous element
            } else { // new element
                scalarBuffer[headIndex] = input;
            }
        } else {
            bufferLength = arrayBuffer.length;
            if (type == Type.MATERIAL_DELAY && headIndex != tailIndex && materialFlags.get(headIndex)) { // incomplete element
                if (Double.isNaN(pendingSample))
                    getInput(hyperSample);
                arrayBuffer[headIndex].addFrom(hyperSample); // add current input to previous element
            } else { // new element
                if (Double.isNaN(pendingSample)) {
                    getInput(arrayBuffer[headIndex]);
                } else {
                    arrayBuffer[headIndex].copyFrom(hyperSample);
                }
            }
        }
        // Clearing the flag at tail before setting the one at head keeps a flag from a wrapped
        // slot from surviving into the slot being reused.
        if (type == Type.MATERIAL_DELAY) {
            materialFlags.clear(tailIndex); // in case I take circular part
            materialFlags.set(headIndex); // element is incomplete
        }

        // bufferLength is non-zero here because the first updateDelay call always sizes the ring,
        // since lastDelayTime starts at -1.
        headIndex = (headIndex + 1) % bufferLength; // "push"
        tailIndex = (tailIndex + 1) % bufferLength; // tail shifts right

        advanceStep();
        // After the push lastSampleTime has moved one step on, so a call that is already near the
        // new due time captures input for that step.
        if (!Double.isNaN(pendingSample)) {
            if (envTime >= lastSampleTime - tolerance) { // sampling time is new
                captureSample(envTime);
            } else {
                pendingSample = Double.NaN; // discard out of tolerance
            }
        }
    }

    private void captureSample(double envTime) {
        if (dimensions == null) {
            scalarSample = getInput();
        } else {
            getInput(hyperSample);
        }
        // The capture time doubles as the "has pending value" marker.
        this.pendingSample = envTime;
    }

    private void advanceStep() {
        sampleCount++;
        // Derived from the count rather than summed, so rounding does not drift. For example,
        // start 0, step 0.1 and count 3 give 0.3.
        lastSampleTime = startTime + sampleCount * timeStep;
    }

    /**
     * Fills every whole step skipped since the last push by repeating the newest element. With
     * lastSampleTime 5, step 1 and envTime 7.2 it pushes twice, ending at 7.
     */
    private void catchUp(double envTime) {
        if (envTime - lastSampleTime >= timeStep) {
            // A captured value belongs to an older step, so it is dropped.
            pendingSample = Double.NaN; // need to sample "intermediate" steps
        } else {
            return;
        }
        do {
            int bufferLength;
            if (dimensions == null) {
                bufferLength = scalarBuffer.length;
                scalarBuffer[headIndex] = scalarBuffer[(headIndex - 1 + bufferLength) % bufferLength];
            } else {
                bufferLength = arrayBuffer.length;
                arrayBuffer[headIndex].copyFrom(arrayBuffer[(headIndex - 1 + bufferLength) % bufferLength]);
            }
            if (type == Type.MATERIAL_DELAY) {
                materialFlags.clear(tailIndex); // in case I take circular part
                materialFlags.set(headIndex); // element is incomplete
            }

            headIndex = (headIndex + 1) % bufferLength; // "push"
            tailIndex = (tailIndex + 1) % bufferLength; // tail shifts right

            advanceStep();
        } while (envTime - lastSampleTime >= timeStep);
    }

    /**
     * Recomputed on every sample, but it acts only when the delay value changes. Negative delays
     * are clamped to 0, and NaN or infinite delays throw.
     */
    private void updateDelay(double envTime) {
        double newDelay = getDelayTime();

        if (Double.isNaN(newDelay) || Double.isInfinite(newDelay)) {
            throw new RuntimeException(InternalMessages.INVALID_DELAY_TIME + newDelay);
        } else if (newDelay < 0) {
            newDelay = 0;
        }

        if (newDelay == lastDelayTime) {
            catchUp(envTime);
            return; // nothing else to update
        }

        // Must precede any shrink or grow so the index arithmetic below applies to the current
        // time frame.
        catchUp(envTime); // catch-up my time frame

        int newSteps = toSteps(newDelay);
        int bufferLength;

        // At the start time the ring is simply refilled with the initial value, with no history to
        // keep.
        if (envTime == startTime) {
            reset(newSteps); // just resets current buffer either increasing it in size or not
            lastDelayTime = newDelay;
            return;
        }

        // With no positive previous delay the line counts as one element, which matches
        // toSteps(0).
        int oldSteps = lastDelayTime > 0 ? toSteps(lastDelayTime) : 1;
        bufferLength = dimensions == null ? scalarBuffer.length : arrayBuffer.length;

        // Exact delay drops the oldest elements at tail. Information and material delays drop the
        // newest at head.
        if (newSteps < oldSteps) { // shrink delay line, get rid of extra elements
            int diff = oldSteps - newSteps;
            switch (type) {
                case EXACT_DELAY:
                    tailIndex = (tailIndex + diff) % bufferLength; // "drop" number of elements at the tail
                    break;
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    headIndex = (headIndex - diff + bufferLength) % bufferLength; // "drop" number of elements, head shifts left
                    if (headIndex < 0) {
                        throw new IllegalStateException();
                    }
                    break;
            }
        }

        // Called after a shrink so indices are compacted, and before a grow so the slots written
        // below exist.
        bufferLength = ensureCapacity(newSteps, envTime); // expand/shrink if needed

        if (newSteps > oldSteps) { // grow delay line, add missing elements
            int diff = newSteps - oldSteps;
            switch (type) {
                case EXACT_DELAY:
                    // Tail moves back by diff and the oldest value is repeated. With diff 2 and
                    // tail 5, slots 3, 4 and 5 all hold the old tail value.
                    if (dimensions == null) {
                        // Exact (most recent): Move oldest element to position ahead of the tail
                        scalarBuffer[(tailIndex - diff + bufferLength) % bufferLength] = scalarBuffer[tailIndex];

                        // getMissingValue reads scalarBuffer[tailIndex], so it must run before
                        // tailIndex moves.
                        double missing = getMissingValue(); // note the order of invocation, very important!
                        while (diff > 0) {
                            scalarBuffer[tailIndex] = missing;
                            tailIndex = (tailIndex - 1 + bufferLength) % bufferLength; // shift tail left
                            diff--;
                        }
                    } else {
                        // Exact (most recent): Move oldest element to position ahead of the tail
                        arrayBuffer[(tailIndex - diff + bufferLength) % bufferLength].copyFrom(arrayBuffer[tailIndex]);

                        // missing is the tail slot itself, filled in place and then copied into
                        // each earlier slot.
                        HyperArray missing = arrayBuffer[tailIndex];
                        getMissingValue(missing); // note the order of invocation, very important!

                        tailIndex = (tailIndex - 1 + bufferLength) % bufferLength; // tail shifts left
                        diff--;

                        while (diff > 0) {
                            arrayBuffer[tailIndex].copyFrom(missing);

                            tailIndex = (tailIndex - 1 + bufferLength) % bufferLength; // shift tail left
                            diff--;
                        }
                    }
                    break;
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    if (dimensions == null) {
                        // Information delay repeats the newest value. Material delay uses
                        // getMissingValue, which is 0 by default.
                        double missing = type != Type.INFORMATION_DELAY ? getMissingValue() : scalarBuffer[(headIndex - 1 + bufferLength) % bufferLength];
                        while (diff > 0) {
                            // Flagged slots are still accumulating and are skipped, but head still
                            // passes over them.
                            if (type != Type.MATERIAL_DELAY || !materialFlags.get(headIndex)) {
                                scalarBuffer[headIndex] = missing;
                            }
                            headIndex = (headIndex + 1) % bufferLength; // head shifts right
                            diff--;
                        }
                    } else {
                        if (type == Type.MATERIAL_DELAY) {
                            // Leading flagged slots are kept and counted as part of the growth.
                            while (diff > 0 && materialFlags.get(headIndex)) { // "push" existing elements (if Material Delay)
                                headIndex = (headIndex + 1) % bufferLength; // head shifts right
                                diff--;
                            }
                        }
                        if (diff > 0) {
                            // The first new slot is filled once and then serves as the source for
                            // the rest.
                            HyperArray missing = arrayBuffer[headIndex];
                            if (type == Type.MATERIAL_DELAY) {
                                getMissingValue(missing);
                            } else {
                                missing.copyFrom(arrayBuffer[(headIndex - 1 + bufferLength) % bufferLength]);
                            }
                            headIndex = (headIndex + 1) % bufferLength; // head shifts right
                            diff--;

                            while (diff > 0) {
                                if (type != Type.MATERIAL_DELAY || !materialFlags.get(headIndex)) {
                                    arrayBuffer[headIndex].copyFrom(missing);
                                }
                                headIndex = (headIndex + 1) % bufferLength; // head shifts right
                                diff--;
                            }
                        }
                    }
                    break;
            }
        }

        lastDelayTime = newDelay;
    }

    private int toSteps(double delay) {
        // One element per started step plus the newest. Delay 2.5 with step 1 gives 4, and delay 0
        // gives 1.
        return (int) Math.ceil(delay / timeStep) + 1; // number of steps plus 1 for the most recent element
    }

    /**
     * Grows whenever needed. Shrinks to growCapacity(newSteps) only if isResizeAllowed, then
     * blocks further shrinks for historyLength. Returns the resulting length.
     */
    private int ensureCapacity(int newSteps, double envTime) {
        int bufferLength;
        if (dimensions == null) {
            bufferLength = scalarBuffer.length;
            if (newSteps > bufferLength) {
                resizeScalarBuffer(computeCapacity(bufferLength, newSteps, envTime));
            } else if (isResizeAllowed(bufferLength, newSteps, envTime)) {
                resizeScalarBuffer(growCapacity(newSteps));
                lastResizeTime = envTime + historyLength;
            }
            bufferLength = scalarBuffer.length;
        } else {
            bufferLength = arrayBuffer.length;
            if (newSteps > bufferLength) {
                resizeArrayBuffer(computeCapacity(bufferLength, newSteps, envTime));
            } else if (isResizeAllowed(bufferLength, newSteps, envTime)) {
                resizeArrayBuffer(growCapacity(newSteps));
                lastResizeTime = envTime + historyLength;
            }
            bufferLength = arrayBuffer.length;
        }
        return bufferLength;
    }

    private int growCapacity(int newSteps) {
        // A length of 10 gives 16.
        return newSteps * 3 / 2 + 1;
    }

    /**
     * Never shrinks the ring. Every slot gets the initial value, and all newSteps elements are
     * marked occupied from index 0.
     */
    private void reset(int newSteps) {
        int bufferLength;
        if (dimensions == null) {
            bufferLength = scalarBuffer.length;
            if (newSteps > bufferLength) {
                bufferLength = newSteps;
                scalarBuffer = new double[bufferLength];
            }
            double initialValue = getInitialValue();
            Arrays.fill(scalarBuffer, initialValue);
        } else {
            bufferLength = arrayBuffer.length;
            if (newSteps > bufferLength) {
                HyperArray[] extendedArray = new HyperArray[newSteps];
                int min = Math.min(bufferLength, extendedArray.length);
                System.arraycopy(arrayBuffer, 0, extendedArray, 0, min);
                for (int i = min; i < extendedArray.length; i++) {
                    extendedArray[i] = new HyperArray(dimensions);
                }
                arrayBuffer = extendedArray;
                bufferLength = newSteps;
            }
            if (bufferLength > 0) {
                HyperArray initialValue = arrayBuffer[0];
                getInitialValue(initialValue);
                for (int i = 1; i < bufferLength; i++) {
                    arrayBuffer[i].copyFrom(initialValue);
                }
            }
        }
        tailIndex = 0;
        // When the length equals newSteps this gives head == tail == 0, a full ring. The length is
        // at least newSteps, which is at least 1, so the modulo is defined.
        headIndex = newSteps % bufferLength;
        if (type == Type.MATERIAL_DELAY) {
            materialFlags.set(0, newSteps);
        }
    }

    /**
     * Rotates the content so the oldest element lands at index 0, leaving tailIndex 0. Without a
     * delay applied yet, only a zeroed array of the new length is installed.
     */
    private void resizeScalarBuffer(int newCapacity) {
        if (type == Type.MATERIAL_DELAY) {
            resizeFlags(newCapacity, scalarBuffer.length);
        }
        double[] extendedBuffer = new double[newCapacity];
        if (lastDelayTime >= 0) { // there is content
            if (tailIndex < headIndex) { // block is not circular - one copy operation is enough
                // Non-material copies only the occupied span. Material copies the whole ring,
                // capped at newCapacity, so flagged slots beyond head survive.
                if (type != Type.MATERIAL_DELAY) {
                    int length = headIndex - tailIndex;
                    System.arraycopy(scalarBuffer, tailIndex, extendedBuffer, 0, length);
                } else {
                    int length = Math.min(scalarBuffer.length - tailIndex, newCapacity);
                    System.arraycopy(scalarBuffer, tailIndex, extendedBuffer, 0, length);
                    int remaining = Math.min(tailIndex, newCapacity - length);
                    if (remaining > 0) {
                        System.arraycopy(scalarBuffer, 0, extendedBuffer, length, remaining);
                    }
                }
                // If the span equals newCapacity, head wraps to 0 and equals tail, marking a full
                // ring.
                headIndex = (headIndex - tailIndex) % newCapacity;
                tailIndex = 0;
            } else { // circular block - move "right" part, then move (copy) first chunk
                int length = scalarBuffer.length - tailIndex; // "right" part
                System.arraycopy(scalarBuffer, tailIndex, extendedBuffer, 0, length);
                if (type != Type.MATERIAL_DELAY) {
                    System.arraycopy(scalarBuffer, 0, extendedBuffer, length, headIndex);
                } else {
                    int remaining = Math.min(tailIndex, newCapacity - length);
                    System.arraycopy(scalarBuffer, 0, extendedBuffer, length, remaining);
                }
                headIndex = (headIndex + length) % newCapacity; // old headIndex + length of a "right" part
                tailIndex = 0;
            }
        }
        scalarBuffer = extendedBuffer;
    }

    /**
     * Same rotation as resizeScalarBuffer. Element objects are moved by reference, and every slot
     * past the copied ones receives a new HyperArray so no slot is null.
     */
    private void resizeArrayBuffer(int newCapacity) {
        if (type == Type.MATERIAL_DELAY) {
            resizeFlags(newCapacity, arrayBuffer.length);
        }
        HyperArray[] extendedArray = new HyperArray[newCapacity];
        // i counts the slots already filled by the copy.
        int i = 0; // already copied elements start from 0:i (exclusive)
        if (lastDelayTime >= 0) { // there is content
            if (tailIndex < headIndex) { // block is not circular - one copy operation is enough
                int length = Math.min(arrayBuffer.length - tailIndex, newCapacity);
                System.arraycopy(arrayBuffer, tailIndex, extendedArray, 0, length);
                int remaining = Math.min(tailIndex, newCapacity - length);
                if (remaining > 0) {
                    System.arraycopy(arrayBuffer, 0, extendedArray, length, remaining);
                }
                headIndex = (headIndex - tailIndex) % newCapacity;
                tailIndex = 0;
                i = length + remaining;
            } else { // circular block - move "right" part, then move (copy) first chunk
                int rightLength = arrayBuffer.length - tailIndex; // "right" part
                System.arraycopy(arrayBuffer, tailIndex, extendedArray, 0, rightLength);
                int leftLength = Math.min(tailIndex, newCapacity - rightLength);
                System.arraycopy(arrayBuffer, 0, extendedArray, rightLength, leftLength);
                headIndex = (headIndex + rightLength) % newCapacity; // old headIndex + length of a "right" part
                tailIndex = 0;
                i = rightLength + leftLength;
            }
        }
        arrayBuffer = extendedArray;
        for (; i < arrayBuffer.length; i++) {
            arrayBuffer[i] = new HyperArray(dimensions);
        }
    }

    /**
     * Rotates the flags exactly as the buffer is rotated, so flag i still describes slot i. Must
     * run while tailIndex and headIndex are still the old values.
     */
    private void resizeFlags(int newCapacity, int flagsLength) {
        BitSet extendedFlags;
        if (tailIndex < headIndex) { // block is not circular - one copy operation is enough
            int length = Math.min(flagsLength - tailIndex, newCapacity);
            // BitSet.get(from, to) returns a new set re-indexed from 0.
            extendedFlags = materialFlags.get(tailIndex, tailIndex + length);
            int remaining = Math.min(tailIndex, newCapacity - length);
            if (remaining > 0) {
                for (int i = materialFlags.nextSetBit(0); i >= 0; i = materialFlags.nextSetBit(i + 1)) {
                    if (i >= remaining) {
                        break;
                    }
                    extendedFlags.set(length + i); // concatenate circular part
                }
            }
        } else { // circular block - move "right" part, then move (copy) first chunk
            int length = flagsLength - tailIndex; // "right" part
            extendedFlags = materialFlags.get(tailIndex, flagsLength);
            int remaining = Math.min(tailIndex, newCapacity - length);
            if (remaining > 0) {
                for (int i = materialFlags.nextSetBit(0); i >= 0; i = materialFlags.nextSetBit(i + 1)) {
                    if (i >= remaining) {
                        break;
                    }
                    extendedFlags.set(length + i); // concatenate circular part
                }
            }
        }
        materialFlags = extendedFlags;
    }

    /**
     * Shrinks only when newSteps is below a third of the length and historyLength has passed since
     * the last shrink. A length of 30 needs newSteps of 9 or less.
     */
    private boolean isResizeAllowed(int bufferLength, int newSteps, double envTime) {
        // don't resize before a certain time and don't resize if usage is "reasonable"
        if (newSteps >= bufferLength / 3 || envTime < lastResizeTime) {
            return false;
        }
        if (type != Type.MATERIAL_DELAY) {
            return true;
        }

        // Material delay: the occupied part must fit into newSteps and no flagged element may lie outside it
        if (tailIndex < headIndex) {
            if (headIndex - tailIndex > newSteps) {
                return false;
            }
            if (materialFlags.nextSetBit(headIndex) >= 0) {
                return false;
            }
            int nextSetBit = materialFlags.nextSetBit(0);
            return nextSetBit < 0 || nextSetBit >= tailIndex;
        } else {
            if (headIndex + bufferLength - tailIndex > newSteps) {
                return false;
            }
            int nextSetBit = materialFlags.nextSetBit(headIndex);
            if (nextSetBit >= 0 && nextSetBit < tailIndex) {
                return false;
            }
            return true;
        }
    }

    /**
     * An exact delay sized at the start time gets exactly the required length. Otherwise the
     * length grows by half plus one but never below the requirement: length 10 requiring 20 gives
     * 20.
     */
    private int computeCapacity(int bufferLength, int requiredCapacity, double envTime) {
        // exact capacity for an exact delay at the start time
        if (type == Type.EXACT_DELAY && !(envTime > startTime)) {
            return requiredCapacity;
        }

        int capacity = growCapacity(bufferLength);
        return capacity < requiredCapacity ? requiredCapacity : capacity;
    }

    /**
     * Override this method to provide scalar input for the variable delay element.
     *
     * @return current value of the input signal
     */
    @MireMexInternalCodegenAPI
    public double getInput() {
        throw new RuntimeException(InternalMessages.INPUT_NOT_IMPLEMENTED);
    }

    /**
     * Value the scalar buffer is filled with when it is initialized.
     *
     * @return initial value for the delay element, zero by default
     */
    @MireMexInternalCodegenAPI
    public double getInitialValue() {
        return 0;
    }

    /**
     * Value used for the steps added when the delay grows.
     *
     * @return the oldest buffered value for an exact delay, zero otherwise
     */
    @MireMexInternalCodegenAPI
    public double getMissingValue() {
        // note the order of invocation
        return (type == Type.EXACT_DELAY) ? scalarBuffer[tailIndex] : 0;
    }

    /**
     * Override this method to provide array input for the variable delay element.
     *
     * @param hyperSample receives the current value of the input signal
     */
    @MireMexInternalCodegenAPI
    public void getInput(HyperArray hyperSample) {
        throw new RuntimeException(InternalMessages.INPUT_NOT_IMPLEMENTED);
    }

    /**
     * Value the array buffer is filled with when it is initialized.
     *
     * @param result receives the initial value, zero at each point by default
     */
    @MireMexInternalCodegenAPI
    public void getInitialValue(HyperArray result) {
        Arrays.fill(result.getData(), 0);
    }

    /**
     * Value used for the steps added when the delay grows.
     *
     * @param result receives the oldest buffered value for an exact delay, zero at each point otherwise
     */
    @MireMexInternalCodegenAPI
    public void getMissingValue(HyperArray result) {
        // note the order of invocation
        if (type == Type.EXACT_DELAY) {
            result.copyFrom(arrayBuffer[tailIndex]);
        } else {
            Arrays.fill(result.getData(), 0);
        }
    }

    /**
     * Provides the value used for calculating the shift of the delayed signals in a variable delay element
     *
     * @return current shift for the value
     */
    public abstract double getDelayTime();

    /**
     * Calculates the delayed scalar value of the delay element. Before the delay time has been applied for the
     * first time, returns the initial value.
     *
     * @return the delayed value
     */
    public final double getScalar() {
        // Before any delay is applied, a one-element ring holding the initial value is created
        // lazily.
        if (lastDelayTime < 0) {
            if (scalarBuffer.length == 0) {
                scalarBuffer = new double[1];
                scalarBuffer[0] = getInitialValue();
            }
            return scalarBuffer[0];
        }

        double time = engine.time();
        return scalarBuffer[indexAt(time, scalarBuffer.length)];
    }

    /**
     * Calculates the delayed HyperArray value of the delay element. Before the delay time has been applied for the
     * first time, returns the initial value.
     *
     * @return the delayed HyperArray  value
     */
    public final HyperArray getArray() {
        if (lastDelayTime < 0) {
            if (arrayBuffer.length == 0) {
                arrayBuffer = new HyperArray[]{new HyperArray(dimensions)};
                getInitialValue(arrayBuffer[0]);
            }
            return arrayBuffer[0];
        }

        double time = engine.time();
        return arrayBuffer[indexAt(time, arrayBuffer.length)];
    }

    /**
     * Requires lastDelayTime >= 0. Before the next due time the oldest element is returned. Each
     * further timeStep of elapsed time moves one element toward head, and reaching head yields the
     * newest. With dt 1.5 and step 1 the result is tail + 2.
     */
    private int indexAt(double envTime, int bufferLength) {
        // Finds index of the value of the delay inputArray at specified simulation time
        // assuming that lastDelayTime is not less than zero, that is some previous value exists

        double dt = envTime - lastSampleTime; // time elapsed since the last sample time

        if (dt < 0) {
            return tailIndex;
        } else {
            int index = tailIndex; // going in chronological order
            do {
                index = (index + 1) % bufferLength;
                if (index == headIndex) {
                    // specified time was not in the buffer, therefore most recent is returned
                    index = (headIndex - 1 + bufferLength) % bufferLength;
                    break;
                }
                dt -= timeStep;
            } while (dt >= 0);
            return index;
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        // engine is transient, so it is restored here after the default fields.
        engine = EngineSerialization.readEngine(ois);
    }

}

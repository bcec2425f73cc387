package com.miremex.engine;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.EngineSerialization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Delays an input value by a variable delay time.
 * Samples of the input are stored once per time step in a circular buffer
 * that is resized when the delay time changes.
 * To obtain the delayed value use {@link VariableDelay#getScalar()} or {@link VariableDelay#getArray()}.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable {
    /**
     * DO NOT CHANGE SERIAL VERSION UID
     * If you make changes that are incompatible with older versions, rename this class instead.
     */
    private static final long serialVersionUID = -7758956657883566283L;

    /**
     * Type of Delay
     */
    public enum Type {
        /**
         * Value always looks back in time by the given delay
         */
        EXACT_DELAY,
        /**
         * Values are data
         */
        INFORMATION_DELAY,
        /**
         * Values are material
         */
        MATERIAL_DELAY
    }

    /**
     * Circular buffer implementation for scalar values
     */
    private double[] buffer;

    /**
     * Circular buffer implementation fot array values
     */
    private HyperArray[] arrayBuffer;

    /**
     * Bit set to track material input
     */
    private BitSet materialFlags;

    /**
     * Time before which the buffer is not shrunk again
     */
    private double holdUntil;

    /**
     * Time interval to hold buffer size after a shrink
     */
    private final double resizeInterval;

    /**
     * Index of the next slot to read from
     */
    private int readIndex;

    /**
     * Index of the next slot to write to
     */
    private int writeIndex;

    /**
     * Time of the next sample step
     */
    private double nextSampleTime;

    /**
     * Number of steps passed since the start
     */
    private long stepCount;

    /**
     * Time progress size
     */
    private final double timeStep;

    /**
     * Lateness after which a pending sample captured near the step time is used
     */
    private final double lateThreshold;

    /**
     * Time tolerance for sample to insert in case simulation time is less than 'nextSampleTime'
     */
    private final double tolerance;

    /**
     * Simulation start time
     */
    private final double startTime;

    /**
     * Delay value for the previous step
     */
    private double lastDelayTime;

    /**
     * Simulation engine (cannot be serialized)
     */
    private transient Engine engine;

    /**
     * Dimensions of the array values, null for a scalar delay
     */
    private final Dimension[] dimensions;

    /**
     * Type of Delay
     */
    private final Type delayType;

    /**
     * Time at which the pending input was captured, NaN if there is none
     */
    private double pendingSample = Double.NaN;

    /**
     * Pending or temporary input of an array delay
     */
    private HyperArray scratchArray;

    /**
     * Pending input of a scalar delay
     */
    private double pendingValue;

    /**
     * Construct a scalar delay
     */
    public VariableDelay(Type delayType, Agent agent) {
        // A scalar delay passes null dimensions. Throughout the class, dimensions == null is what
        // selects the double[] buffer instead of the HyperArray[] buffer.
        this(delayType, agent, null);
    }

    /**
     * Construct an array delay
     */
    public VariableDelay(Type delayType, Agent agent, Dimension... dimensions) {
        if (delayType == null) {
            throw new IllegalArgumentException(EngineMessages.NULL_DELAY_TYPE);
        }
        if (agent == null) {
            throw new IllegalArgumentException(EngineMessages.NULL_AGENT);
        }

        this.delayType = delayType;
        this.dimensions = dimensions;

        // While lastDelayTime is negative, getScalar and getArray return slot 0, and the resize
        // methods carry over no data. The first adjustDelay always runs, because any clamped delay
        // (>= 0) differs from -1.
        this.lastDelayTime = -1; //Not initiated yet

        this.readIndex = 0;
        this.writeIndex = 0;
        // Negative infinity lets the first shrink happen at any time.
        this.holdUntil = Double.NEGATIVE_INFINITY;

        //Initialize data arrays
        this.buffer = dimensions != null ? null : new double[0];
        this.arrayBuffer = dimensions != null ? new HyperArray[0] : null;
        this.scratchArray = dimensions != null ? new HyperArray(dimensions) : null;
        this.materialFlags = delayType == Type.MATERIAL_DELAY ? new BitSet() : null;

        //Needs the simulation parameters
        this.engine = agent.getEngine();
        this.timeStep = engine.getHTOL();
        // For example, a timeStep of 1 gives a tolerance of 0.1 and a lateThreshold of 0.2.
        this.tolerance = timeStep * 0.1;
        this.lateThreshold = tolerance * 2.0;
        this.startTime = engine.time();
        // The hold after a shrink is a tenth of the run when the stop time is finite and after the
        // start, otherwise 10,000 steps. For example, start 0 and stop 100 give 10.
        this.resizeInterval = !Double.isInfinite(engine.getStopTime()) && engine.getStopTime() > engine.getStartTime()
                ? (engine.getStopTime() - engine.getStartTime()) / 10.0 : timeStep * 10_000;

        this.nextSampleTime = startTime;
        this.stepCount = 0;
    }

    /**
     * Stores the current input value for the current time step.
     * The buffer is adjusted to the current delay time first,
     * repeating the last value for any skipped steps.
     */
    @MireMexInternalCodegenAPI
    public final void storeSample() {
        advanceTo(engine.time());
    }

    /**
     * Record the input value at the given time and advance the step
     */
    final void advanceTo(double now) {

        /*
         * Step 1. Adjust delay for the current step
         * This is needed early to make writeIndex and readIndex ready
         */
        adjustDelay(now);

        /*
         * Step 2. The next step is not reached yet,
         * only capture the input if the step is near
         */
        if (now < nextSampleTime) {
            //Is the next step approaching?
            if (now >= nextSampleTime - tolerance) {
                // The input is read slightly before the step time and kept, so that a late
                // storeSample for this step can use it.
                captureInput(now);
            } else {
                pendingSample = Double.NaN;
            }
            //Still the same step, return
            return;
        }

        /*
         * Step 3. Keep the pending value only if this call is late
         * and the value was captured near the step time
         */
        if (!(now > nextSampleTime + lateThreshold) || !(pendingSample >= nextSampleTime - tolerance)) {
            // The pending input is used only when both conditions hold. With a step of 1, input
            // captured at 4.95 for step 5 is used by a call at 5.3. A call at 5.1 reads fresh
            // input instead. A NaN pendingSample fails the comparison and stays NaN.
            pendingSample = Double.NaN;
        }

        /*
         * Step 4: Store the current value and advance the step
         */
        int size; //Buffer size
        if (dimensions == null) {

            size = buffer.length;

            // A kept pending input replaces a fresh getInput() call for this step.
            double value = Double.isNaN(pendingSample) ? getInput() : pendingValue;

            // For material, a flagged slot still holds material that has not been read, so new
            // input is added to it. The one exception is the slot being read, which is
            // overwritten.
            if (delayType == Type.MATERIAL_DELAY && writeIndex != readIndex && materialFlags.get(writeIndex)) {
                buffer[writeIndex] += value;
            } else {
                buffer[writeIndex] = value;
            }

        } else {

            size = arrayBuffer.length;

            if (delayType == Type.MATERIAL_DELAY && writeIndex != readIndex && materialFlags.get(writeIndex)) {
                if (Double.isNaN(pendingSample)) {
                    // scratchArray is only a temporary here. With a pending input it already holds
                    // the captured value.
                    getInput(scratchArray);
                }
                arrayBuffer[writeIndex].addFrom(scratchArray);
            } else {
                if (Double.isNaN(pendingSample)) {
                    getInput(arrayBuffer[writeIndex]);
                } else {
                    arrayBuffer[writeIndex].copyFrom(scratchArray);
                }
            }
        }

        // The read slot is cleared before the write slot is set. When both indices are equal, the
        // slot therefore ends flagged.
        if (delayType == Type.MATERIAL_DELAY) {
            materialFlags.clear(readIndex);
            materialFlags.set(writeIndex);
        }

        // size is at least 1 here: adjustDelay has already run, and toSteps never returns less
        // than 1.
        writeIndex = (writeIndex + 1) % size;

        //Advance the reader as well to reset and prepare for the next step
        readIndex = (readIndex + 1) % size;

        // Reader and writer move together, so the distance between them only changes in
        // adjustDelay.
        advanceStep();

        /*
         * Step 5: Capture the input for the next step if it is near
         */
        if (!Double.isNaN(pendingSample)) {
            // Only reached when a pending value was used for the step just stored. A late call may
            // already be near the following step.
            if (now >= nextSampleTime - tolerance) {
                captureInput(now);
            } else {
                pendingSample = Double.NaN;
            }
        }
    }

    private void captureInput(double now) {
        if (dimensions == null) {
            pendingValue = getInput();
        } else {
            getInput(scratchArray);
        }
        pendingSample = now;
    }

    private void advanceStep() {
        stepCount++;
        // The step time is recomputed from startTime and stepCount, so rounding error does not
        // build up from repeated addition. For example, start 0, step 0.1 and count 3 give 0.3.
        nextSampleTime = startTime + stepCount * timeStep;
    }

    /**
     * Fills each whole step skipped since nextSampleTime with the newest stored value, and leaves
     * the current step to advanceTo. With nextSampleTime 5, step 1 and now 7.5, it fills steps 5
     * and 6 and leaves nextSampleTime at 7.
     */
    private void repeatLastSample(double now) {
        //Was the last step really skipped?
        if (now - nextSampleTime < timeStep) {
            return;
        }

        // A captured input belonged to a skipped step, so it is dropped.
        pendingSample = Double.NaN;

        //Here, we may loop over skipped steps, in each copying the last value
        do {
            int size; //Buffer size
            if (dimensions == null) {
                size = buffer.length;
                // The previous slot is the newest written value. With a single slot, the slot is
                // copied onto itself.
                buffer[writeIndex] = buffer[(writeIndex - 1 + size) % size];
            } else {
                size = arrayBuffer.length;
                arrayBuffer[writeIndex].copyFrom(arrayBuffer[(writeIndex - 1 + size) % size]);
            }

            if (delayType == Type.MATERIAL_DELAY) {
                materialFlags.clear(readIndex);
                materialFlags.set(writeIndex);
            }

            writeIndex = (writeIndex + 1) % size;

            //Advance the reader as well to reset and prepare for the next step
            readIndex = (readIndex + 1) % size;

            advanceStep();

        } while (now - nextSampleTime >= timeStep);
    }

    /**
     * Adjust the buffer size and read/write index
     */
    private void adjustDelay(double now) {
        // A NaN or infinite delay throws. A negative delay is treated as 0.
        double newDelayTime = getDelayTime();

        if (Double.isNaN(newDelayTime) || Double.isInfinite(newDelayTime)) {
            throw new RuntimeException(EngineMessages.INVALID_DELAY_TIME + newDelayTime);
        } else if (newDelayTime < 0) {
            newDelayTime = 0;
        }

        // The comparison is exact, so any change, however small, triggers the resize path below.
        if (newDelayTime == lastDelayTime) {
            repeatLastSample(now);
            return; //Only skipped steps to fill
        }

        //Before changing buffer size, populate it to avoid shortening/expanding with invalid index
        repeatLastSample(now);

        //Compute old and new sizes
        int oldSteps = lastDelayTime > 0 ? toSteps(lastDelayTime) : 1;
        // oldSteps counts 1 slot both for a zero delay and before the first adjustment, which
        // matches toSteps(0).
        int newSteps = toSteps(newDelayTime);

        //No data is stored at the beginning of simulation, just initialize the buffer here
        if (now == startTime) {
            // At the start time nothing has been stored yet, so the whole buffer is simply filled
            // with the initial value.
            initBuffer(newSteps);
            lastDelayTime = newDelayTime;
            return;
        }

        int size = dimensions == null ? buffer.length : arrayBuffer.length; //Buffer size before adjustment

        //When the delay gets shorter, move the index so that
        //the values falling out of the delay are skipped
        if (newSteps < oldSteps) {
            // For example, shrinking from 10 to 7 slots gives delCount 3. Information and material
            // delays drop the newest entries by moving the writer back. An exact delay skips the
            // oldest entries by moving the reader forward.
            int delCount = oldSteps - newSteps;

            switch (delayType) {
                case MATERIAL_DELAY:
                case INFORMATION_DELAY:
                    writeIndex = (writeIndex - delCount + size) % size;
                    // Reached only if delCount exceeds writeIndex plus size.
                    if (writeIndex < 0) {
                        throw new IllegalStateException();
                    }
                    break;
                case EXACT_DELAY:
                    readIndex = (readIndex + delCount) % size;
                    break;
                default:
                    break;
            }
        }

        //Resize the buffer and update size
        size = resizeBuffer(newSteps, now);

        //Extend the buffer according to the new delay value
        if (newSteps > oldSteps) {
            int extCount = newSteps - oldSteps;

            switch (delayType) {
                case EXACT_DELAY:

                    // The oldest value moves extCount slots back, and the reader walks back to it.
                    // The slots in between receive the missing value.
                    if (dimensions == null) {
                        //Move the value at the read index back to the new start of the buffer
                        buffer[(readIndex - extCount + size) % size] = buffer[readIndex];

                        //All other values taken from the newly extended time interval
                        //are replaced with the missing value
                        double newVal = getMissingValue();

                        // newVal was read before this loop overwrote buffer[readIndex]. The
                        // default missing value is therefore the old oldest sample.
                        for (; extCount > 0; extCount--) {
                            buffer[readIndex] = newVal;
                            readIndex = (readIndex - 1 + size) % size;
                        }
                    } else {
                        arrayBuffer[(readIndex - extCount + size) % size].copyFrom(arrayBuffer[readIndex]);
                        // newVal is this slot itself. It is filled once and then copied to the
                        // other extCount - 1 slots. With the default getMissingValue, it copies
                        // the slot onto itself.
                        HyperArray newVal = arrayBuffer[readIndex];

                        getMissingValue(newVal);

                        readIndex = (readIndex - 1 + size) % size;
                        extCount--;

                        for (; extCount > 0; extCount--) {
                            arrayBuffer[readIndex].copyFrom(newVal);
                            readIndex = (readIndex - 1 + size) % size;
                        }
                    }

                    break;

                case MATERIAL_DELAY:
                case INFORMATION_DELAY:

                    // Information delays repeat the newest value into the new slots. Material
                    // delays use the missing value, and flagged slots keep their material.
                    if (dimensions == null) {
                        //Values of the extended time interval are the recent value
                        //for information delay and the missing value for material delay
                        double newVal = delayType == Type.INFORMATION_DELAY ?
                                buffer[(writeIndex - 1 + size) % size] : getMissingValue();

                        for (; extCount > 0; extCount--) {
                            if (delayType != Type.MATERIAL_DELAY || !materialFlags.get(writeIndex)) {
                                buffer[writeIndex] = newVal;
                            }
                            writeIndex = (writeIndex + 1) % size;
                        }
                    } else {
                        // The writer first skips flagged slots. The first free slot, if any,
                        // becomes the template for the remaining slots.
                        if (delayType == Type.MATERIAL_DELAY) {
                            for (; extCount > 0; extCount--) {
                                if (materialFlags.get(writeIndex)) {
                                    //If material input already exists here, it just moves write index
                                    writeIndex = (writeIndex + 1) % size;
                                } else {
                                    break;
                                }
                            }
                        }

                        if (extCount > 0) {
                            HyperArray newVal = arrayBuffer[writeIndex];
                            if (delayType == Type.MATERIAL_DELAY) {
                                getMissingValue(newVal);
                            } else {
                                // Information delay: the template takes the value of the newest
                                // stored slot.
                                newVal.copyFrom(arrayBuffer[(writeIndex - 1 + size) % size]);
                            }

                            writeIndex = (writeIndex + 1) % size;
                            extCount--;

                            for (; extCount > 0; extCount--) {
                                if (delayType != Type.MATERIAL_DELAY || !materialFlags.get(writeIndex)) {
                                    arrayBuffer[writeIndex].copyFrom(newVal);
                                }
                                writeIndex = (writeIndex + 1) % size;
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        lastDelayTime = newDelayTime;
    }

    private int toSteps(double delayTime) {
        // A delay spans ceil(delay / timeStep) + 1 samples. For example, 2.5 with a step of 1
        // gives 4, and 0 gives 1.
        return (int) Math.ceil(delayTime / timeStep) + 1;
    }

    /**
     * Change the buffer capacity to the value that may not equal to 'newSteps'
     *
     * @param newSteps required number of steps
     * @param now current model time
     * @return actual new buffer capacity
     */
    private int resizeBuffer(int newSteps, double now) {

        // The result may be larger than newSteps. A grow uses targetSize. A shrink is allowed only
        // through canShrink, goes to grownSize(newSteps), and starts a hold.
        if (dimensions == null) {
            int size = buffer.length;

            //Need to grow
            if (newSteps > size) {
                size = targetSize(size, newSteps, now);
                resizeScalarBuffer(size);
            } else if (canShrink(size, newSteps, now)) {
                size = grownSize(newSteps);
                resizeScalarBuffer(size);
                //Hold the size for a while to prevent frequent shrinking
                holdUntil = now + resizeInterval;
            }
            return buffer.length;
        } else {
            int size = arrayBuffer.length;

            //Need to grow
            if (newSteps > size) {
                size = targetSize(size, newSteps, now);
                resizeArrayBuffer(size);
            } else if (canShrink(size, newSteps, now)) {
                size = grownSize(newSteps);
                resizeArrayBuffer(size);
                //Hold the size for a while to prevent frequent shrinking
                holdUntil = now + resizeInterval;
            }
            return arrayBuffer.length;
        }

    }

    private int grownSize(int newSize) {
        // Integer arithmetic: 10 gives 16, and 1 gives 2.
        return newSize * 3 / 2 + 1; //Grow by 50%
    }

    /**
     * Grows the buffer only. Every slot gets the initial value. writeIndex = newSteps % size, so a
     * buffer of exactly newSteps slots starts full with reader and writer equal. A buffer of 6
     * slots with newSteps 4 starts with writeIndex 4.
     */
    private void initBuffer(int newSteps) {

        int size;

        if (dimensions == null) {
            size = buffer.length;
            if (newSteps > size) {
                // The old content is discarded because the fill below overwrites every slot.
                buffer = new double[newSteps];
                size = newSteps;
            }
            //Fill the array with the initial value
            double newVal = getInitialValue();
            Arrays.fill(buffer, newVal);
        } else {
            size = arrayBuffer.length;
            if (newSteps > size) {
                HyperArray[] newArray = new HyperArray[newSteps];
                int length = Math.min(arrayBuffer.length, newArray.length);
                // Existing HyperArray objects are reused, and new ones are created only for the
                // added slots.
                System.arraycopy(arrayBuffer, 0, newArray, 0, length);
                for (int i = length; i < newArray.length; i++) {
                    newArray[i] = new HyperArray(dimensions);
                }
                arrayBuffer = newArray;
                size = newSteps;
            }

            if (size > 0) {
                HyperArray newVal = arrayBuffer[0];

                getInitialValue(newVal);
                for (int i = 1; i < size; i++) {
                    arrayBuffer[i].copyFrom(newVal);
                }
            }
        }

        readIndex = 0;
        writeIndex = newSteps % size;

        if (delayType == Type.MATERIAL_DELAY) {
            // Marks the initial slots as holding material.
            materialFlags.set(0, newSteps);
        }
    }

    /**
     * Copies the live data so that the oldest sample (readIndex) lands at 0. Before the first
     * adjustment there is no data to carry over, so a zero-filled array of the new size is all
     * that is allocated.
     */
    private void resizeScalarBuffer(int newSize) {

        //Retain the marks which elements are occupied and which are free
        if (delayType == Type.MATERIAL_DELAY) {
            // The flags must be rotated first, while readIndex and writeIndex still describe the
            // old layout.
            resizeFlags(newSize, buffer.length);
        }

        double[] newBuffer = new double[newSize];

        if (lastDelayTime >= 0) {
            //Check whether there's uncircularization required
            if (readIndex < writeIndex) { //Data is NOT circular, sandwiched...

                if (delayType != Type.MATERIAL_DELAY) {
                    // Outside material delays, only the read..write range is live.
                    System.arraycopy(buffer, readIndex, newBuffer, 0, writeIndex - readIndex);
                } else {
                    // For material, slots after writeIndex may still be flagged with material, so
                    // the whole ring is copied from the reader on, truncated to newSize.
                    int length1 = Math.min(buffer.length - readIndex, newSize);
                    System.arraycopy(buffer, readIndex, newBuffer, 0, length1);

                    int length2 = Math.min(readIndex, newSize - length1);
                    if (length2 > 0) {
                        System.arraycopy(buffer, 0, newBuffer, length1, length2);
                    }
                }

                writeIndex = (writeIndex - readIndex) % newSize; //Relocate for 'uncircularized array'
                readIndex = 0;

            } else { //Data IS circular, cyclic...

                // This branch also covers readIndex == writeIndex, which is a full ring.
                int length1 = buffer.length - readIndex;
                System.arraycopy(buffer, readIndex, newBuffer, 0, length1);

                if (delayType != Type.MATERIAL_DELAY) {
                    System.arraycopy(buffer, 0, newBuffer, length1, writeIndex);
                } else {
                    int length2 = Math.min(readIndex, newSize - length1);
                    System.arraycopy(buffer, 0, newBuffer, length1, length2);
                }

                writeIndex = (writeIndex + length1) % newSize;
                readIndex = 0;
            }
        }

        buffer = newBuffer; //swap 'reference' variable
    }

    /**
     * Moves HyperArray references in the same rotated order. fromIndex counts the filled slots,
     * and every slot after it gets a new HyperArray.
     */
    private void resizeArrayBuffer(int newSize) {

        //Retain the marks which elements are occupied and which are free
        if (delayType == Type.MATERIAL_DELAY) {
            resizeFlags(newSize, arrayBuffer.length);
        }

        HyperArray[] newBuffer = new HyperArray[newSize];
        int fromIndex = 0;

        if (lastDelayTime >= 0) {
            //Check whether there's uncircularization required
            if (readIndex < writeIndex) { //Data is NOT circular, sandwiched...
                int fromLength1 = Math.min(arrayBuffer.length - readIndex, newSize);
                System.arraycopy(arrayBuffer, readIndex, newBuffer, 0, fromLength1);
                fromIndex += fromLength1;

                int fromLength2 = Math.min(readIndex, newSize - fromLength1);
                if (fromLength2 > 0) {
                    System.arraycopy(arrayBuffer, 0, newBuffer, fromLength1, fromLength2);
                    fromIndex += fromLength2;
                }

                writeIndex = (writeIndex - readIndex) % newSize; //Relocate for 'uncircularized array'
                readIndex = 0;
            } else { //Data IS circular, cyclic...
                int fromLength1 = arrayBuffer.length - readIndex;
                System.arraycopy(arrayBuffer, readIndex, newBuffer, 0, fromLength1);
                fromIndex += fromLength1;

                int fromLength2 = Math.min(readIndex, newSize - fromLength1);
                System.arraycopy(arrayBuffer, 0, newBuffer, fromLength1, fromLength2);
                fromIndex += fromLength2;

                writeIndex = (writeIndex + fromLength1) % newSize;
                readIndex = 0;
            }
        }

        //Swap 'reference' variable
        arrayBuffer = newBuffer;

        //Create arrays for the slots that got no data
        for (int i = fromIndex; i < arrayBuffer.length; i++) {
            arrayBuffer[i] = new HyperArray(dimensions);
        }
    }

    /**
     * Rotates the flags the same way the buffers are rotated: BitSet.get(from, to) shifts bit
     * readIndex to 0, and the wrapped bits below length2 move to length1 + i.
     */
    private void resizeFlags(int newSize, int size) {
        BitSet newFlags;
        if (readIndex < writeIndex) {
            int length1 = Math.min(size - readIndex, newSize);
            newFlags = materialFlags.get(readIndex, readIndex + length1);
            int length2 = Math.min(readIndex, newSize - length1);
            if (length2 > 0) {
                for (int i = materialFlags.nextSetBit(0); i >= 0 && i < length2 ; i = materialFlags.nextSetBit(i + 1)) {
                    newFlags.set(length1 + i);
                }
            }
        } else {
            int length1 = size - readIndex;
            newFlags = materialFlags.get(readIndex, size);
            int length2 = Math.min(readIndex, newSize - length1);
            if (length2 > 0) {
                for (int i = materialFlags.nextSetBit(0); i >= 0 && i < length2; i = materialFlags.nextSetBit(i + 1)) {
                    newFlags.set(length1 + i);
                }
            }
        }
        materialFlags = newFlags;
    }

    /**
     * @param size buffer size before adjustment
     * @return true if the size is far larger than it needs to the resulting size, false otherwise
     */
    private boolean canShrink(int size, int newSteps, double now) {
        // Shrinks only when fewer than a third of the slots are needed and the hold has passed. A
        // size of 30 allows newSteps of 9 or less.
        if (newSteps < size / 3 && now >= holdUntil) { //The buffer is much larger than needed and the hold time has passed

            //Material delay may shrink only if no accumulated values would be lost
            if (delayType == Type.MATERIAL_DELAY) {
                if (readIndex < writeIndex) {
                    //Non circular buffer
                    //Return if the read index to write index length is bigger than the number of shortened elements
                    if (writeIndex - readIndex > newSteps) {
                        return false;
                    }
                    //Return if there is an accumulative element between write index and the end of buffer
                    if (materialFlags.nextSetBit(writeIndex) >= 0) {
                        return false;
                    }
                    //Return if there is an accumulative element between buffer start and the read index
                    int nextSetBit = materialFlags.nextSetBit(0);
                    if (nextSetBit >= 0 && nextSetBit < readIndex) {
                        return false;
                    }
                } else {
                    //Circular buffer
                    //Return if write index to read index length is bigger than the number of shortened elements
                    if ((writeIndex + size) - readIndex > newSteps) {
                        return false;
                    }
                    //Return if there is an accumulative element between write index and the read index
                    int nextSetBit = materialFlags.nextSetBit(writeIndex);
                    if (nextSetBit >= 0 && nextSetBit < readIndex) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    private int targetSize(int size, int newSteps, double now) {
        // An exact delay at or before the start gets exactly the needed size. Otherwise the buffer
        // grows at least by half, so that small increases do not reallocate every step. For
        // example, size 10 with newSteps 12 gives 16, and newSteps 20 gives 20.
        if (delayType == Type.EXACT_DELAY && !(now > startTime)) {
            return newSteps;
        }
        int requiredSize = grownSize(size);
        return requiredSize < newSteps ? newSteps : requiredSize;
    }

    /**
     * Function that supplies a value
     * <br>
     * This method should be overridden by the model
     *
     * @return double value for delay input
     */
    @MireMexInternalCodegenAPI
    public double getInput() {
        // A scalar delay must override this, and an array delay must override
        // getInput(HyperArray).
        throw new RuntimeException(EngineMessages.INPUT_NOT_OVERRIDDEN);
    }

    /**
     * Initial values before any simulation step passes
     *
     * @return double value for default input
     */
    @MireMexInternalCodegenAPI
    public double getInitialValue() {
        return 0;
    }

    /**
     * Value for the extra slots when the delay of an exact or material delay grows
     * @return double value for extra input
     */
    @MireMexInternalCodegenAPI
    public double getMissingValue() {
        // The default repeats the oldest stored value for an exact delay and gives 0 otherwise.
        // Information delays never call it.
        return delayType == Type.EXACT_DELAY ? buffer[readIndex] : 0;
    }

    @MireMexInternalCodegenAPI
    public void getInput(HyperArray out) {
        throw new RuntimeException(EngineMessages.INPUT_NOT_OVERRIDDEN);
    }

    @MireMexInternalCodegenAPI
    public void getInitialValue(HyperArray out) {
        Arrays.fill(out.getData(), 0);
    }

    @MireMexInternalCodegenAPI
    public void getMissingValue(HyperArray out) {
        if (delayType == Type.EXACT_DELAY) {
            out.copyFrom(arrayBuffer[readIndex]);
        } else {
            Arrays.fill(out.getData(), 0);
        }
    }

    /**
     * Function that returns a value for delayTime
     * <br>
     * This method should be overridden by the model
     *
     * @return double value for delay time
     */
    public abstract double getDelayTime();

    /**
     * Returns the delayed scalar value
     */
    public final double getScalar() {
        // Before the first storeSample, this lazily allocates a one-slot buffer holding the
        // initial value.
        if (lastDelayTime < 0) {
            //First call
            if (buffer.length == 0) {
                //Return the default input value
                buffer = new double[1];
                buffer[0] = getInitialValue();
            }

            return buffer[0];
        }

        //Any other call
        double now = engine.time();
        int index = indexAt(now, buffer.length);

        return buffer[index];
    }

    public final HyperArray getArray() {
        if (lastDelayTime < 0) {
            //First call
            if (arrayBuffer.length == 0) {
                //Return the default input value
                arrayBuffer = new HyperArray[1];
                arrayBuffer[0] = new HyperArray(dimensions);

                getInitialValue(arrayBuffer[0]);
            }

            return arrayBuffer[0];
        }

        //Any other call
        double now = engine.time();
        int index = indexAt(now, arrayBuffer.length);

        return arrayBuffer[index];
    }

    /**
     * Get the index of the value to return at a given time
     * @param now current model time
     * @param size supplied buffer size
     * @return index to a time buffer
     */
    private int indexAt(double now, int size) {

        //Time passed since the next sample time
        double nestedTime = now - nextSampleTime;

        //If the current value is to be returned, not much to search for
        if (nestedTime < 0) {
            return readIndex;
        }

        //Step ahead from the read index, one slot per passed time step
        int i = readIndex; //Starting index
        do {
            i = (i + 1) % size; //Step 1 period ahead
            if (i == writeIndex) {
                i = (writeIndex - 1 + size) % size;
                break; //Selected the newest element
            }
            nestedTime -= timeStep;
        } while (nestedTime >= 0); //...Step until the time goes below period

        return i;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // The engine is transient, so it is restored here after the default fields.
        this.engine = EngineSerialization.readEngine(stream);
    }

}

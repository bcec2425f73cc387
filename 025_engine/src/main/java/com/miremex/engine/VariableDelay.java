package com.miremex.engine;

import com.miremex.engine.internal.EngineSerializer;
import com.miremex.engine.internal.Messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Object for storing the past values of a variable or an array of variables to
 * process delays with non-fixed length ("variable delays").
 *
 * <p> Subclasses define the delay time in {@link #getDelayTime()} and provide
 * the input values.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable{

    private static final long serialVersionUID = -7758956657883566283L;
    
    /**
     * EXACT_DELAY drops the oldest samples when the delay shrinks and adds older positions when it
     * grows. INFORMATION_DELAY and MATERIAL_DELAY drop or add at the newest end instead.
     * MATERIAL_DELAY also adds an input to a slot that still holds material instead of overwriting
     * it.
     */
    public enum Type{
        EXACT_DELAY, INFORMATION_DELAY, MATERIAL_DELAY;        
    }
    
    /**
     * An input taken within tolerance before a sample time can stand in for that sample. With an
     * HTOL of 0.01 this is 0.001, and doubleTolerance is 0.002.
     */
    private final double tolerance;
    private final double doubleTolerance;
    private final double startTime;
    private final double timeStep;
    private double nextSampleTime;
    private double lastDelayTime;
    private long   stepCount;

    //for scalar delays (so arrays is null)
    private double samples[];  
    //for array delays (so samples is null)
    private HyperArray arrays[];
    
    /**
     * Used only for MATERIAL_DELAY. A set bit marks a buffer slot holding material that must not
     * be overwritten or lost when the buffer shrinks.
     */
    private BitSet materialBits;
    /**
     * In the ring buffer, readIndex is the slot returned while the next sample has not arrived,
     * and writeIndex is the slot the next sample goes to. Both advance together, so their distance
     * keeps the delay in steps.
     */
    private int readIndex;
    private int writeIndex;
    /**
     * This is the earliest time the buffer may shrink again. Negative infinity lets the first
     * shrink happen at once.
     */
    private double shrinkAllowedTime;
    private final double shrinkHoldTime;


    /**
     * This input is captured shortly before a sample time and is used for that sample when no call
     * arrives closer to it.
     */
    private double  pendingValue;
    private HyperArray pendingArray;
    // time of the latest captured input, or NaN if no input is pending
    private double pendingTime = Double.NaN; 
   
    private transient Engine engine;
    private final Dimension[] dimensions;
    private final Type type;

    /**
      *  Creates a scalar delay.
      *  @param type Type of delay: EXACT_DELAY, INFORMATION_DELAY, or MATERIAL_DELAY
      *  @param agent Agent that owns this delay (this).
    */
    public VariableDelay(Type type, Agent agent){
        // A null varargs array makes dimensions null, which selects the scalar branch.
        this(type, agent, null);
    }
    
    /**
     * Creates a delay.
     * @param type Type of delay: EXACT_DELAY, INFORMATION_DELAY, or MATERIAL_DELAY
     * @param agent Agent that owns this delay (this).
     * @param dimensions Dimensions of array. Omit this or pass null to create a scalar delay.
     */
    public VariableDelay(Type type, Agent agent, Dimension ... dimensions){
        if (type == null){
            throw new IllegalArgumentException(Messages.DELAY_TYPE_NULL);
        }
        if (agent == null){
            throw new IllegalArgumentException(Messages.AGENT_NULL);
        }
        this.type = type; 
        this.dimensions = dimensions;
        // A negative value means no delay has been applied yet. getScalar, getArray and the resize
        // methods check for it.
        lastDelayTime = -1.;
        readIndex = 0;
        writeIndex = 0;
        shrinkAllowedTime = Double.NEGATIVE_INFINITY;
        // Exactly one of samples and arrays is non-null. Both start empty and are sized by
        // initBuffers at the start time.
        samples = (dimensions != null) ? null : new double[0];
        arrays = (dimensions != null) ? new HyperArray[0] : null;
        pendingArray = (dimensions != null) ? new HyperArray(dimensions) : null;
        materialBits = (type == Type.MATERIAL_DELAY) ? new BitSet() : null;

        engine = agent.getEngine();
        timeStep = engine.getHTOL();
        tolerance = timeStep * 0.1; // 10% of the time step
        doubleTolerance = 2*tolerance;
        
        startTime = engine.time();
        // Without a finite run longer than zero, shrinking is held back for 10000 steps. Otherwise
        // it is held back for a tenth of the run, e.g. 10 time units for a run from 0 to 100.
        if (Double.isInfinite(engine.getStopTime()) || !(engine.getStopTime() > engine.getStartTime())){
            shrinkHoldTime = 10000 * timeStep;
        }
        else{        
            shrinkHoldTime = (engine.getStopTime() - engine.getStartTime())/10.;
        }
        nextSampleTime = startTime;
        stepCount = 0;
    }

    /**
     * Call at the end of current time step to store the current value(s).
     * May optionally be called at later points of the time step(s) to update the value.
     */
    @MireMexInternalCodegenAPI
    public final void storeSample(){
        recordSample(engine.time());
    }
        
    /**
     *  Stores a sample for the event at time <code>curTime</code>.
     */
    final void recordSample(double curTime){
        // The buffer is adjusted to the current delay before the sample is written, so the write
        // lands in the new layout.
        applyDelay(curTime);
        
        if (curTime < nextSampleTime){
            if (curTime >= nextSampleTime - tolerance){ //we are within tolerance before next sample arrival
                capturePending(curTime);                        
            }
            else{
                //we are before next sample arrival
                pendingTime = Double.NaN;
            }
            return;
        }
        
        //we are at nextSampleTime + some tolerance
        if (curTime > nextSampleTime + doubleTolerance 
                && pendingTime >= nextSampleTime - tolerance){
            //we are after last entry time + double tolerance, and the last time is filled with sample 
            //estimate and therefore will not be followed by more exact values
            //so we accept it as next sample
        }
        else{
            // Otherwise the fresh input read below is used for this sample.
            pendingTime = Double.NaN;
        }
        
        int bufferSize;
        //if we are in the scalar branch (dimensions == null)
        if (dimensions == null){
            bufferSize = samples.length;
            double value = (Double.isNaN(pendingTime)) ?  getInput() : pendingValue;
            // For material, a slot that is already flagged and is not the read slot keeps its
            // contents, and the new input is added to it.
            if (type == Type.MATERIAL_DELAY && writeIndex != readIndex && materialBits.get(writeIndex)){
                samples[writeIndex] += value;
            }
            else{
                samples[writeIndex] = value;
            }
        }
        else{//dimensions != null, so we are in array branch 
            bufferSize = arrays.length;
            if (type == Type.MATERIAL_DELAY && writeIndex != readIndex && materialBits.get(writeIndex)){
                if (Double.isNaN(pendingTime)){
                    getInput(pendingArray);
                }
                arrays[writeIndex].add(pendingArray);
            }
            else{
                if (Double.isNaN(pendingTime)){
                    getInput(arrays[writeIndex]);
                }
                else{
                    arrays[writeIndex].copyFrom(pendingArray);
                }
            }                
        }
        // The read slot's material leaves the delay, and the written slot now holds material.
        if (type == Type.MATERIAL_DELAY){
            materialBits.clear(readIndex);
            materialBits.set(writeIndex);
        }

        writeIndex = (writeIndex + 1) % bufferSize;
        readIndex = (readIndex + 1) % bufferSize;            
        advanceSampleTime();
        // A pending value was just used. If the time is already within tolerance of the following
        // sample time, the input is captured again for it; otherwise it is dropped.
        if (!Double.isNaN(pendingTime)){
            if (curTime >= nextSampleTime - tolerance){
                capturePending(curTime);
            }
            else{
                pendingTime = Double.NaN;
            }
        }
    }
    
    private void capturePending(double curTime) {
        if (dimensions == null){
            pendingValue = getInput();
        }
        else{
            getInput(pendingArray);
        }
        pendingTime = curTime;        
    }

    /**
     * Sample times are computed from startTime and stepCount, so rounding errors do not pile up
     * from step to step.
     */
    private void advanceSampleTime() {
        ++stepCount;
        nextSampleTime = startTime + stepCount*timeStep;
    }

    /**
     * Repeats the previous slot's value for every sample time that passed without a call, until
     * less than one step remains. With a step of 1, nextSampleTime 5 and curTime 7.5, the slots
     * for 5 and 6 are filled and nextSampleTime becomes 7. Called only from applyDelay after the
     * delay time changed.
     */
    private void fillGaps(double curTime){
        if (curTime - nextSampleTime < timeStep ){
            return;
        }
        // A pending value cannot belong to any of the filled times.
        pendingTime = Double.NaN;
        do{
            if (dimensions == null){
                int bufferSize = samples.length;
                // This is the previous slot, wrapping from 0 to the last slot.
                samples[writeIndex] = samples[(writeIndex-1 + bufferSize)%bufferSize];
            }
            else{
                int bufferSize = arrays.length;
                arrays[writeIndex].copyFrom(arrays[(writeIndex-1 + bufferSize)%bufferSize]);
            }
            if (type == Type.MATERIAL_DELAY){
                materialBits.clear(readIndex);
                materialBits.set(writeIndex);
            }            
            int bufferSize = (dimensions == null) ? samples.length : arrays.length;
            writeIndex = (writeIndex + 1) % bufferSize;
            readIndex = (readIndex + 1) % bufferSize;        
            advanceSampleTime();
        } while (curTime - nextSampleTime >= timeStep);
    }
    /**
     * Adjusts the buffers to the current delay time, dropping or adding samples as needed.
     */
    private void applyDelay(double curTime) {
        double delayTime = getDelayTime();
        // NaN or infinite delay times are rejected, and negative ones count as zero.
        if (Double.isNaN(delayTime) || Double.isInfinite(delayTime)){
            throw new RuntimeException(Messages.INVALID_DELAY_TIME + delayTime);
        }
        if (delayTime < 0.){
            delayTime = 0.;
        }
        if (delayTime == lastDelayTime){
            fillGaps(curTime);
            return;
        }
        
        fillGaps(curTime);

        //so, now we are at next sample arrival time
        
        int minAmount = (lastDelayTime > 0.) ? delayToSteps(lastDelayTime) : 1;
        // The number of slots needed is ceil(delay/step)+1. The old count is 1 when the previous
        // delay was zero or none was applied yet.
        int newAmount = delayToSteps(delayTime);
        
        // At the start time the buffers are filled with initial values instead of being adjusted.
        if (curTime == startTime){
            initBuffers(newAmount);
            lastDelayTime = delayTime;
            return;
        }

        //pop unnecessary samples
        int bufferSize = (dimensions == null) ? samples.length : arrays.length; 
        // EXACT_DELAY drops the oldest samples by moving readIndex forward, and the other types
        // drop the newest by moving writeIndex back. E.g. going from 5 slots to 3 moves the index
        // by 2.
        if (newAmount < minAmount){
            int delta = minAmount - newAmount;
            
            switch (type){
                case EXACT_DELAY:
                    readIndex = (readIndex + delta)%bufferSize;                    
                    break;
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    writeIndex = (writeIndex - delta + bufferSize)%bufferSize;
                    if (writeIndex < 0){
                        throw new IllegalStateException();
                    }                    
                    break;
            }
        }
        // Resizing may rebase the ring to readIndex 0, so bufferSize and the indices are used only
        // after this call.
        bufferSize = ensureCapacity(newAmount, curTime);

        if (newAmount > minAmount){
            //i.e. older samples are needed, fill back
            int delta = newAmount - minAmount;
            switch (type){
                case EXACT_DELAY:
                    
                    // The current read value moves delta slots back to become the new read
                    // position, and the slots in between get the missing value. With readIndex 5
                    // and delta 2, slot 3 gets the old slot 5 value, slots 5 and 4 get the missing
                    // value, and readIndex ends at 3.
                    if (dimensions == null){
                        //the current read value moves to the new read position
                        samples[(readIndex-delta+bufferSize)%bufferSize] = samples[readIndex];
                        // This is called before the loop moves readIndex, so the default returns
                        // the value at the current read position.
                        double missingValue = getMissingValue();
                        while (delta > 0){
                            samples[readIndex] = missingValue;
                            readIndex = (readIndex -1 + bufferSize)%bufferSize;
                            --delta;
                        }                    
                    }
                    else{
                        //the current read value moves to the new read position
                        arrays[(readIndex-delta+bufferSize)%bufferSize].copyFrom(arrays[readIndex]);
                        // The slot at readIndex is the template for the missing value and is
                        // copied to the other new slots.
                        HyperArray missingArray = arrays[readIndex];
                        getMissingValue(missingArray);
                        readIndex = (readIndex -1 + bufferSize)%bufferSize;
                        --delta;
                        while (delta > 0){
                            arrays[readIndex].copyFrom(missingArray);
                            readIndex = (readIndex -1 + bufferSize)%bufferSize;
                            --delta;
                        }                        
                    }
                    
                    break;
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    // New slots are added at the newest end. INFORMATION_DELAY repeats the last
                    // written sample, and MATERIAL_DELAY writes the missing value (zero by
                    // default) but leaves flagged slots untouched.
                    if (dimensions == null){
                        double missingValue = (type == Type.INFORMATION_DELAY) 
                                ? samples[(writeIndex-1+bufferSize)%bufferSize] 
                                : getMissingValue();
                        while (delta > 0){
                            if (!(type == Type.MATERIAL_DELAY && materialBits.get(writeIndex))){
                                samples[writeIndex] = missingValue;
                            }
                            writeIndex = (writeIndex + 1)%bufferSize;
                            --delta;
                        }
                    }
                    else{
                        if (type == Type.MATERIAL_DELAY){
                            // Flagged slots are skipped first, so the template slot holds no
                            // material.
                            while (delta > 0 && materialBits.get(writeIndex)){
                                writeIndex = (writeIndex + 1)%bufferSize;
                                --delta;
                            }
                        }
                        if (delta > 0){
                            HyperArray missingArray = arrays[writeIndex];
                            if (type == Type.MATERIAL_DELAY){
                                getMissingValue(missingArray);
                            }
                            else{
                                missingArray.copyFrom(arrays[(writeIndex-1+bufferSize)%bufferSize]);
                            }
                            writeIndex = (writeIndex + 1)%bufferSize;
                            --delta;
                            while (delta > 0){
                                if (!(type == Type.MATERIAL_DELAY && materialBits.get(writeIndex))){
                                    arrays[writeIndex].copyFrom(missingArray);
                                }
                                writeIndex = (writeIndex + 1)%bufferSize;
                                --delta;
                            }
                        }
                    }
                    break;
            }
        }
        lastDelayTime = delayTime;            
    }
    
    /**
     * E.g. a delay of 2.5 with a step of 1 gives ceil(2.5)+1 = 4 slots, and a delay of 0 gives 1.
     */
    private int delayToSteps(double delayTime) {
        return (int)(Math.ceil(1.*delayTime/timeStep))+1;
    }
    /**
     * Makes sure that there is enough capacity in buffers and
     * reduces capacity if needed. Note that rearranges samples inside arrays.
     * @param fullAmountRequired required capacity
     * @param time current time, used to check if buffers can be shrinked
     * @return new capacity
     */
    private int ensureCapacity(int fullAmountRequired, double time) {
        int bufferSize;
        if (dimensions == null){
            bufferSize = samples.length;
            if (fullAmountRequired > bufferSize){                
                resizeSamples(targetCapacity(bufferSize, fullAmountRequired, time));
            }
            else if (canShrink(bufferSize, fullAmountRequired, time)){
                resizeSamples(grownCapacity(fullAmountRequired));
                shrinkAllowedTime = time + shrinkHoldTime; 
            }
            bufferSize = samples.length;
        }
        else{
            bufferSize = arrays.length;
            if (fullAmountRequired > bufferSize){
                resizeArrays(targetCapacity(bufferSize, fullAmountRequired, time));
            }
            else if (canShrink(bufferSize, fullAmountRequired, time)){
                resizeArrays(grownCapacity(fullAmountRequired));
                shrinkAllowedTime = time + shrinkHoldTime; 
            }
            bufferSize = arrays.length;
        }
        return bufferSize;
    }

    /**
     * This uses integer arithmetic: 10 gives 16 and 5 gives 8.
     */
    private int grownCapacity(int fullAmountRequired) {
        return fullAmountRequired * 3/2 + 1;
    }

    /**
     * Reallocates buffers to at least minimumBufferSize if needed,
     * filling them with initial values. 
     */
    private void initBuffers(int minimumBufferSize) {
        int bufferSize = 0;
        if (dimensions == null){
            bufferSize = samples.length;
            // An existing buffer at least this large is reused, e.g. the one-slot buffer created
            // by getScalar before the first sample.
            if (minimumBufferSize > bufferSize){
                bufferSize = minimumBufferSize;
                samples = new double[bufferSize];
            }
            double initialValue = getInitialValue();
            Arrays.fill(samples, initialValue);
        }
        else{//dimensions != null
            bufferSize = arrays.length;
            if (minimumBufferSize > bufferSize){
                bufferSize = minimumBufferSize;
                HyperArray[] newArrs = new HyperArray[bufferSize];
                final int initialSize = Math.min(arrays.length, newArrs.length);
                System.arraycopy(this.arrays, 0, newArrs, 0, initialSize);
                for(int i = initialSize; i < newArrs.length; ++i){
                    newArrs[i] = new HyperArray(dimensions);
                }
                arrays = newArrs;
            }                
            if (bufferSize > 0){
                // getInitialValue runs once, and the other slots copy its result.
                HyperArray prototype = arrays[0];
                getInitialValue(prototype);
                for(int i = 1; i < bufferSize; ++i){
                    arrays[i].copyFrom(prototype);
                }                    
            }
        }
        readIndex = 0;
        // writeIndex is minimumBufferSize slots after readIndex, so it wraps to 0 when the buffer
        // has exactly that size.
        writeIndex = minimumBufferSize % bufferSize;            
        if (type == Type.MATERIAL_DELAY){
            // All initial slots count as holding material.
            materialBits.set(0, minimumBufferSize);
        }        
    }

    /**
     * Reallocates scalar buffer and fills it with actual values.
     * Not used for arrays case.
     * @param enforcedNewBufSize required buffer size of newly created buffer 
     */
    private void resizeSamples(int enforcedNewBufSize) {        
        // Bits are rebased first, because resizeBits reads readIndex and writeIndex before they
        // are reset below.
        if (type == Type.MATERIAL_DELAY){
            resizeBits(enforcedNewBufSize, samples.length);
        }            
        double[] newSamples  = new double[enforcedNewBufSize];
        // Before any delay is applied, the buffer holds nothing to keep.
        if (lastDelayTime >= 0.){
            if (readIndex < writeIndex){
                // Non-material delays keep only the live samples from readIndex to writeIndex.
                // Material delays keep as much of the ring from readIndex onward as fits, since
                // flagged slots may lie beyond writeIndex.
                if (type != Type.MATERIAL_DELAY){
                    int len = writeIndex - readIndex;
                    
                    System.arraycopy(samples, readIndex, newSamples, 0, len);
                }
                else{
                    int filledAtEnd = Math.min(samples.length-readIndex, enforcedNewBufSize);

                    System.arraycopy(samples, readIndex, newSamples, 0, filledAtEnd);
                    int filledAtBeginning = Math.min(readIndex, (enforcedNewBufSize - filledAtEnd));
                    if (filledAtBeginning > 0){
                        System.arraycopy(samples, 0, newSamples, filledAtEnd, filledAtBeginning);
                    }
                }
                // The ring now starts at 0, so e.g. readIndex 2 and writeIndex 6 become 0 and 4.
                writeIndex = (writeIndex - readIndex) % enforcedNewBufSize;
                readIndex = 0;
            }
            else{
                // For a wrapped ring the tail from readIndex comes first, then the head. With 8
                // slots, readIndex 6 and writeIndex 2, the tail has 2 slots and writeIndex becomes
                // 4.
                int filledAtEnd = samples.length-readIndex;
                System.arraycopy(samples, readIndex, newSamples, 0, filledAtEnd);
                if (type != Type.MATERIAL_DELAY){
                    System.arraycopy(samples, 0, newSamples, filledAtEnd, writeIndex);
                }
                else{
                    int filledAtBeginning = Math.min(readIndex, enforcedNewBufSize - filledAtEnd);
                    System.arraycopy(samples, 0, newSamples, filledAtEnd, filledAtBeginning);
                }
                writeIndex = (writeIndex + filledAtEnd) % enforcedNewBufSize;
                readIndex = 0;
            }
        }
        samples = newSamples;     
    }
    
    /**
     * Reallocates array buffer and fills it with actual values or creates new HyperArrays
     * Not used for scalar case
     * @param enforcedNewBufSize required buffer size of newly created buffer 
     */
    private void resizeArrays(int enforcedNewBufSize) {
        
        if (type == Type.MATERIAL_DELAY){
            resizeBits(enforcedNewBufSize, arrays.length);
        }            
        // Only references are copied, so the existing HyperArray objects keep their data, and
        // slots left empty get new arrays below.
        HyperArray[] newArrays = new HyperArray[enforcedNewBufSize];
        int filled = 0; 
        if (lastDelayTime >= 0.){
            if (readIndex < writeIndex){                    
                int filledAtEnd = Math.min(arrays.length-readIndex, enforcedNewBufSize);
                System.arraycopy(arrays, readIndex, newArrays, 0, filledAtEnd);
                int filledAtBeginning = Math.min(readIndex, (enforcedNewBufSize - filledAtEnd));
                if (filledAtBeginning > 0){
                    System.arraycopy(arrays, 0, newArrays, filledAtEnd, filledAtBeginning);
                }
                filled = filledAtEnd + filledAtBeginning;
                writeIndex = (writeIndex - readIndex) % enforcedNewBufSize;
                readIndex = 0;
            }
            else{
                int firstPart = arrays.length-readIndex;
                System.arraycopy(arrays, readIndex, newArrays, 0, firstPart);
                int secondPart = Math.min(readIndex, enforcedNewBufSize - firstPart);
                System.arraycopy(arrays, 0, newArrays, firstPart, secondPart);
                writeIndex = (writeIndex + firstPart) % enforcedNewBufSize;
                readIndex = 0;
                filled = firstPart + secondPart;
            }
        }
        arrays = newArrays;     
        for(int i = filled; i < arrays.length; ++i){
            arrays[i] = new HyperArray(dimensions);
        }
    }     
    /**
     * Rebases the flags the same way the buffers are rebased, so bit i still belongs to slot i
     * afterwards. BitSet.get(from, to) returns the range shifted to start at bit 0.
     */
    private void resizeBits(int enforcedNewBufSize, int oldBufferSize) {    
        BitSet newBits;
        if (readIndex < writeIndex){
            int filledAtEnd = Math.min(oldBufferSize-readIndex, enforcedNewBufSize);
            newBits = materialBits.get(readIndex, readIndex + filledAtEnd);
            int filledAtBeginning = Math.min(readIndex, (enforcedNewBufSize - filledAtEnd));                    
            if (filledAtBeginning > 0){
                // Flags of the head part, 0 to filledAtBeginning-1, move up by filledAtEnd.
                for(int i=materialBits.nextSetBit(0); i >= 0; i=materialBits.nextSetBit(i+1)){
                    if (i >= filledAtBeginning){
                        break;
                    }
                    newBits.set(filledAtEnd + i);
                }
            }
        }
        else{
          int filledAtEnd = oldBufferSize - readIndex;
          newBits = materialBits.get(readIndex, oldBufferSize);
          int filledAtBeginning = Math.min(readIndex, (enforcedNewBufSize - filledAtEnd));
          if (filledAtBeginning > 0){
              for(int i=materialBits.nextSetBit(0); i >= 0; i=materialBits.nextSetBit(i+1)){
                  if (i >= filledAtBeginning){
                      break;
                  }                        
                  newBits.set(filledAtEnd + i);
              }
          }
        }
        materialBits = newBits;            
    }
    
    /**
     * True means buffer can be shrinked to required capacity
     */
    private boolean canShrink(int bufferSize, int fullAmountRequired, double time) {
        // A shrink needs the requirement to be below a third of the size (e.g. under 10 for 30
        // slots) and the hold time to have passed. The negated comparison also refuses a NaN time.
        if (fullAmountRequired >= bufferSize/3 || !(time >= shrinkAllowedTime)){
            return false;
        }
        if (type != Type.MATERIAL_DELAY){
            return true;
        }
        else{
            // A material buffer shrinks only if the live span fits and no flagged slot lies
            // outside it, so no material is lost.
            if (readIndex < writeIndex){
                if (writeIndex - readIndex > fullAmountRequired){
                    return false;
                }
                int info = materialBits.nextSetBit(writeIndex);
                if (info >= 0){
                    return false;
                }
                info = materialBits.nextSetBit(0);
                if (info < readIndex && info >= 0){
                    return false;
                }                
            }
            else{
                if (writeIndex + bufferSize - readIndex > fullAmountRequired){
                    return false;
                }
                int info = materialBits.nextSetBit(writeIndex);
                if (info < readIndex && info >= 0){
                    return false;
                }
            }
            return true;
        }
    }

    private int targetCapacity(int bufferSize, int fullAmountRequired, double time) {
        // Exact delays at the start time get exactly the needed size. Otherwise growth is at least
        // 1.5 times plus one, e.g. 10 slots needing 12 grow to 16, and 10 slots needing 20 grow to
        // 20.
        if (type != Type.EXACT_DELAY || time > startTime){
            int growth = grownCapacity(bufferSize);
            return (growth < fullAmountRequired) ? fullAmountRequired : growth ;
        }
        else{
            return fullAmountRequired;
        }
    }

    /**
     * Subclasses override this to provide the current scalar input.
     */
    @MireMexInternalCodegenAPI
    public double getInput(){
        throw new RuntimeException(Messages.INPUT_NOT_DEFINED);
    }
    /**
     * Subclasses can override this to provide the initial input.
     * (This method is used only for scalars.)
     * Default implementation simply gives zero value.
     *
     */
    @MireMexInternalCodegenAPI
    public double getInitialValue(){
        return 0.;
    }
    /**
     * Subclasses can override this to provide the missing input.
     * (This method is used only for scalars.)
     * Default implementation gives the sample at the read position for
     * exact delay and zero value otherwise.
     *
     */
    @MireMexInternalCodegenAPI
    public double getMissingValue(){
        return (type == Type.EXACT_DELAY) ? samples[readIndex] : 0.;
    }

    /**
     * Subclasses override this to write the current input into the given array.
     */
    @MireMexInternalCodegenAPI
    public void getInput(HyperArray input){
        throw new RuntimeException(Messages.INPUT_NOT_DEFINED);
    }
    /**
     * Fills the given array with the initial value; zeros by default.
     */
    @MireMexInternalCodegenAPI
    public void getInitialValue(HyperArray output){
        Arrays.fill(output.getData(), 0.);
    }
    /**
     * Fills the given array with the missing value: the array at the read position
     * for exact delay, zeros otherwise.
     */
    @MireMexInternalCodegenAPI
    public void getMissingValue(HyperArray output){
        if (type == Type.EXACT_DELAY){
            output.copyFrom(arrays[readIndex]);
        }
        else{
            Arrays.fill(output.getData(), 0.);
        }
    }    

    /**
     * Returns the current delay time.
     *
     * <p>Called on each stored sample.
     */
    public abstract double getDelayTime();

    /**
     *  Returns a stored scalar delay value for the current time.
     */
    public final double getScalar(){
        // Before any delay is applied, slot 0 is returned. If the delay is read before the first
        // sample, a one-slot buffer holding the initial value is created.
        if (lastDelayTime < 0.){
            //double check that delay was not already requested earlier during initialization
            if (samples.length == 0){ //delay is used before the first store sample call
                samples = new double[1];
                samples[0] = getInitialValue();
            }
            return samples[0];
        }
        double curTime = engine.time();
        return samples[indexAtTime(curTime, samples.length)];
    }

    /**
     *  Returns a stored array variable delay value for the current time.
     */
    public final HyperArray getArray(){
        if (lastDelayTime < 0.){
            if (arrays.length == 0){
                arrays = new HyperArray[] {new HyperArray(dimensions)};
                getInitialValue(arrays[0]);
            }
            return arrays[0];
        }
        double curTime = engine.time();
        return arrays[indexAtTime(curTime, arrays.length)];
    }
    
    /**
     * Returns readIndex until the next sample time. After that it walks one slot per elapsed step
     * but stops at the last written slot. With readIndex 3, step 1, nextSampleTime 10 and time
     * 11.5, slot 5 is returned if writeIndex lies beyond it.
     */
    private int indexAtTime(double time, int bufferSize) {
        double delta = time - nextSampleTime;
        if (delta < 0){
            //next sample has not arrived yet
            return readIndex;
        }
        int i = readIndex;
        do{
            i = (i + 1) % bufferSize;
            if (i == writeIndex){
                //we are at the moment after last record
                i = (writeIndex - 1 + bufferSize)%bufferSize;
                break;
            }
            delta -= timeStep;
        } while(delta >= 0);
        //here we are in the part that stores past values, with 1 step precision 
        return i;
    }
    
    /**
     * The engine is transient and is restored from the stream after the default fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();  
        engine = EngineSerializer.readEngine(in);
    }    
}

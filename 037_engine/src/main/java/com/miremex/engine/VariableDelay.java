package com.miremex.engine;

import com.miremex.engine.internal.t.le;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * A base class for classes representing variable delays.
 * Extend this class if you need delay with a variable length.
 * <p>
 * {@code VariableDelay} provides the {@link #storeSample()} method which recalculates
 * the current delay length, adjusts the delay pipeline if its length has changed
 * and stores the current input.
 * <p>
 * To implement a delay with non-constant input, also override the {@link #getInput()}
 * or {@link #getInput(HyperArray)} methods, depending on the delay/delay input type.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable {
  private static final long serialVersionUID = -7758956657883566283L;

  private final Type type;
  private final Dimension[] dimensions;
  private final double timeStep;
  private final double farThreshold;
  private final double nearThreshold;
  private final double startTime;
  private final double resizeHold;
  private transient Engine engine;

  private long steps;
  private double nextTime;
  private double pendingTime = Double.NaN;

  private double scalarInput;

  private double[] values;
  private int tail, head;

  private HyperArray dimensionalInput;
  private HyperArray[] arrays;
  private BitSet materialFlags;

  private double currentDelay, resizeHoldUntil;

  public VariableDelay(Type type, Agent agent) {
    this(type, agent, (Dimension[]) null);
  }

  public VariableDelay(Type type, Agent agent, Dimension... dimensions) {
    if (type == null) {
      throw new IllegalArgumentException(com.miremex.engine.internal.t.an.al);
    }
    if (agent == null) {
      throw new IllegalArgumentException(com.miremex.engine.internal.t.an.aj);
    }

    this.type = type;
    this.dimensions = dimensions;
    // -1 means no delay has been computed yet. getScalar/getArray then fall back to index 0, and
    // the resize methods copy no old data.
    this.currentDelay = -1;

    this.head = 0;
    this.tail = 0;
    this.resizeHoldUntil = Double.NEGATIVE_INFINITY;

    // Exactly one storage form is used: values for a scalar delay (dimensions null), arrays plus
    // dimensionalInput for a dimensional one.
    this.values = (dimensions != null) ? null : new double[0];
    this.arrays = (dimensions != null) ? new HyperArray[0] : null;
    this.dimensionalInput = (dimensions != null) ? new HyperArray(dimensions) : null;

    this.materialFlags = (type == Type.MATERIAL_DELAY) ? new BitSet() : null;
    this.engine = agent.getEngine();
    this.timeStep = engine.getHTOL();

    // Sampling tolerances: with timeStep 0.5, nearThreshold is 0.05 and farThreshold is 0.1.
    this.nearThreshold = timeStep * 0.1;
    this.farThreshold = nearThreshold * 2;
    this.startTime = engine.time();
    // Minimum time between buffer shrinks: a tenth of a finite run, else 10000 steps. Example:
    // start 0 and stop 100 give 10.
    this.resizeHold = !Double.isInfinite(engine.getStopTime()) && engine.getStopTime() > engine.getStartTime()
        ? (engine.getStopTime() - engine.getStartTime()) / 10
        : 10000 * timeStep;

    this.nextTime = startTime;
    this.steps = 0;
  }

  /**
   * Updates the delay length and stores the current input sample into the delay pipeline.
   */
  @MireMexInternalCodegenAPI
  public final void storeSample() {
    this.update(engine.time());
  }


  /**
   * setDelay runs first because it may fill skipped steps and resize the ring; the sample is then
   * stored at the adjusted tail.
   */
  final void update(double time) {
    //-- Fill-in delay states / calculate delay length
    setDelay(time);

    // Called before the next grid point. Only an input read within nearThreshold of it is kept,
    // for use by that sample.
    if (time < nextTime) {
      // If the next sample is due within nearThreshold time units,
      // capture the input now so it can be used for that sample.
      if (time >= nextTime - nearThreshold) {
        captureInput(time);
      } else {
        // clear saved time
        pendingTime = Double.NaN;
      }
      return;
    }

    // clear saved time if it is invalid
    if (!(time > nextTime + farThreshold && pendingTime >= nextTime - nearThreshold)) {
      pendingTime = Double.NaN;
    }

    int length;

    //-- Store input in the buffer at new time
    if (dimensions == null) {
      length = values.length;
      double input = Double.isNaN(pendingTime) ? getInput() : scalarInput;

      // When tail equals head the tail cell holds the oldest sample leaving the delay, so it is
      // overwritten rather than merged.
      if (type == Type.MATERIAL_DELAY && tail != head && materialFlags.get(tail)) {
        // Material can only be merged if this is not the first sample after a resize
        values[tail] += input;
      } else {
        values[tail] = input;
      }
    } else {
      length = arrays.length;

      if (type == Type.MATERIAL_DELAY && tail != head && materialFlags.get(tail)) {
        if (Double.isNaN(pendingTime)) {
          // get current input
          getInput(dimensionalInput);
        }

        // merge the input into the stored material
        arrays[tail].k(dimensionalInput);
      } else { // Fine to just copy data in
        if (Double.isNaN(pendingTime)) {
          getInput(arrays[tail]);
        } else {
          arrays[tail].copyFrom(dimensionalInput);
        }
      }
    }


    if (type == Type.MATERIAL_DELAY) {
      // The cell dropping out at head no longer holds material; the cell just written does.
      materialFlags.clear(head);
      materialFlags.set(tail);
    }

    //-- Move head and tail
    tail = (tail + 1) % length;
    // Head and tail move together, so the number of samples between them stays the same.
    head = (head + 1) % length;

    advanceStep();

    // pendingTime is NaN if saved time is invalid
    if (!Double.isNaN(pendingTime)) {
      // If this call is already near the following grid point, capture input for it as well.
      if (time >= nextTime - nearThreshold) {
        captureInput(time);
      } else {
        // clear saved time and do not estimate
        pendingTime = Double.NaN;
      }
    }
  }


  private void captureInput(double time) {
    if (dimensions == null) {
      scalarInput = getInput();
    } else {
      getInput(dimensionalInput);
    }
    pendingTime = time;
  }


  private void advanceStep() {
    this.steps++;
    // nextTime is derived from the step count rather than summed, so rounding error does not build
    // up over many steps.
    this.nextTime = startTime + steps * timeStep;
  }


  /**
   * When time has passed nextTime by a whole step or more, each missed step repeats the last
   * stored sample until time is less than one step past nextTime.
   */
  private void fillGaps(double time) {
    if (time - nextTime < timeStep) {
      return;
    }

    // invalidate saved time
    pendingTime = Double.NaN;

    do {
      int length;
      if (dimensions == null) {
        length = values.length;
        //-- Fill gap by copying previous value
        values[tail] = values[(tail - 1 + length) % length];
      } else {
        length = arrays.length;
        arrays[tail].copyFrom(arrays[(tail - 1 + length) % length]);
      }

      if (type == Type.MATERIAL_DELAY) {
        materialFlags.clear(head);
        materialFlags.set(tail);
      }

      tail = (tail + 1) % length;
      head = (head + 1) % length;

      advanceStep();
    } while (time - nextTime >= timeStep);
  }


  /**
   * Calculates new delay and adjusts the length of the delay data collection accordingly.
   */
  private void setDelay(double time) {
    //-- Calculate new delay length
    double newDelay = getDelayTime();

    // A NaN or infinite delay is rejected; a negative one is treated as zero.
    if (Double.isNaN(newDelay) || Double.isInfinite(newDelay)) {
      throw new RuntimeException(com.miremex.engine.internal.t.an.db + newDelay);
    }

    if (newDelay < 0) {
      newDelay = 0.0;
    }

    if (newDelay == currentDelay) {
      fillGaps(time);
      return;
    }

    // Gaps are filled before resizing so the ring is current up to time when head and tail are
    // moved.
    fillGaps(time);

    // Before the first delay is known (currentDelay -1), the ring is counted as holding one
    // sample.
    int oldBuffered = currentDelay > 0 ? sampleCount(currentDelay) : 1;
    int newBuffered = sampleCount(newDelay);

    // At start time the whole buffer is refilled with initial values, so no shifting is needed.
    if (time == startTime) { // buffer is empty anyway
      resetBuffer(newBuffered);
      this.currentDelay = newDelay;
      return;
    }

    // get current buffer length
    int buffLength;
    if (dimensions == null) {
      buffLength = values.length;
    } else {
      buffLength = arrays.length;
    }

    //-- Skip frames if the delay has decreased
    if (newBuffered < oldBuffered) {
      int skip = oldBuffered - newBuffered;

      switch (type) {
        case EXACT_DELAY:
          this.head = (this.head + skip) % buffLength;
          break;

        case MATERIAL_DELAY:
        case INFORMATION_DELAY:
          this.tail = (this.tail - skip + buffLength) % buffLength;
          if (this.tail < 0) {
            throw new IllegalStateException();
          }
          break;
      }
    }

    //-- Ensure the buffer is large enough
    buffLength = ensureCapacity(newBuffered, time);

    //-- Fill additional frames if delay has increased
    if (newBuffered > oldBuffered) {
      int extra = newBuffered - oldBuffered;

      switch (type) {
        case EXACT_DELAY:
          //-- Lead input up into the new head positions
          if (dimensions == null) {
            // The old head value is copied to the new oldest cell first, because the loop below
            // overwrites the old head with missingValue.
            values[(this.head - extra + buffLength) % buffLength] = values[this.head];

            double missingValue = getMissingValue();

            for (; extra > 0; extra--) {
              values[this.head] = missingValue;
              this.head = (this.head - 1 + buffLength) % buffLength;
            }
          } else {
            // missingValue aliases arrays[head]; its old contents are copied to the new oldest
            // cell before getMissingValue fills it.
            arrays[(this.head - extra + buffLength) % buffLength].copyFrom(arrays[this.head]);

            // get new missing value into this
            HyperArray missingValue = arrays[this.head];

            getMissingValue(missingValue);

            this.head = (this.head - 1 + buffLength) % buffLength;
            extra--;

            for (; extra > 0; extra--) {
              arrays[this.head].copyFrom(missingValue);

              this.head = (this.head - 1 + buffLength) % buffLength;
            }
          }
          break;

        case MATERIAL_DELAY:
          //noinspection fallthrough
        case INFORMATION_DELAY:
          // An information delay extends with its newest stored value; a material delay extends
          // with the missing value and leaves cells still flagged as material untouched.
          if (dimensions == null) {
            //-- Normal appending for the 1-dimensional case
            double missingValue = type == Type.INFORMATION_DELAY ?
                this.values[(this.tail - 1 + buffLength) % buffLength] :
                getMissingValue();

            for (; extra > 0; extra--) {
              if (type != Type.MATERIAL_DELAY || !this.materialFlags.get(this.tail)) {
                values[this.tail] = missingValue;
              }
              this.tail = (this.tail + 1) % buffLength;
            }
          } else {
            // skip cells that still hold material
            if (type == Type.MATERIAL_DELAY) {
              // Leading cells still holding material count toward the extra cells without being
              // written.
              while (extra > 0 && materialFlags.get(tail)) {
                this.tail = (this.tail + 1) % buffLength;
                extra--;
              }
            }

            if (extra > 0) {
              // The first new cell holds the missing value, the following cells copy it
              HyperArray missingValue = arrays[this.tail];

              if (type == Type.MATERIAL_DELAY) {
                getMissingValue(missingValue);
              } else {
                missingValue.copyFrom(arrays[(this.tail - 1 + buffLength) % buffLength]);
              }

              this.tail = (this.tail + 1) % buffLength;
              extra--;

              for (; extra > 0; extra--) {
                if (type != Type.MATERIAL_DELAY || !this.materialFlags.get(this.tail)) {
                  this.arrays[this.tail].copyFrom(missingValue);
                }
                this.tail = (this.tail + 1) % buffLength;
              }
            }
          }
          break;
      }
    }

    this.currentDelay = newDelay;
  }

  /**
   * Samples spanning a delay, including both ends: delay 2.5 with timeStep 1 gives 4; delay 0
   * gives 1.
   */
  private int sampleCount(double newDelay) {
    return (int) Math.ceil(newDelay / timeStep) + 1;
  }


  // Resizes the buffer if necessary
  // Returns the new buffer length
  private int ensureCapacity(int need, double time) {
    if (dimensions == null) {
      int length = values.length;
      //-- Ensure the buffer is large enough
      if (need > length) {
        resizeScalarBuffer(grownLength(length, need, time));
      } else if (canShrink(length, need, time)) {
        resizeScalarBuffer(grownSize(need));
        this.resizeHoldUntil = time + resizeHold;
      }
      return values.length;
    } else {
      int length = arrays.length;
      if (need > length) {
        resizeArrayBuffer(grownLength(length, need, time));
      } else if (canShrink(length, need, time)) {
        resizeArrayBuffer(grownSize(need));
        this.resizeHoldUntil = time + resizeHold;
      }
      return arrays.length;
    }
  }


  // Capacity with headroom for further growth
  private int grownSize(int need) {
    // Example: need 10 gives 16; need 7 gives 11 (integer division).
    return (need * 3 / 2 + 1);
  }


  /**
   * Fills every cell with the initial value and sets head to 0. The tail is headToTail modulo
   * length, so it wraps to 0 (equal to head) when the buffer is exactly headToTail long.
   */
  private void resetBuffer(int headToTail) {
    int length;
    if (dimensions == null) {
      //-- Ensure the buffer is large enough
      length = values.length;
      if (headToTail > length) {
        values = new double[headToTail];
        length = headToTail;
      }

      // Init values with initial value
      double initialValue = getInitialValue();

      Arrays.fill(this.values, initialValue);
    } else {
      //-- Ensure buffer is large enough
      length = arrays.length;
      if (headToTail > length) {
        HyperArray[] newArrays = new HyperArray[headToTail];
        System.arraycopy(
            arrays, 0,
            newArrays, 0,
            Math.min(arrays.length, newArrays.length)
        );
        for (int i = Math.min(arrays.length, newArrays.length); i < newArrays.length; i++) {
          newArrays[i] = new HyperArray(dimensions);
        }
        arrays = newArrays;
        length = headToTail;
      }

      // Init arrays with initial value
      if (length > 0) {
        // arrays[0] receives the initial value, and the other cells copy it.
        HyperArray initValue = arrays[0];
        getInitialValue(initValue);
        for (int i = 1; i < length; i++) {
          arrays[i].copyFrom(initValue);
        }
      }
    }

    this.head = 0;
    this.tail = headToTail % length;

    if (type == Type.MATERIAL_DELAY) {
      // Every cell in the initial window is marked as holding material.
      this.materialFlags.set(0, headToTail);
    }
  }


  /**
   * The ring is laid out again so head lands at index 0. Flags are remapped first because
   * remapFlags reads the old head and tail.
   */
  private void resizeScalarBuffer(int newLength) {
    if (type == Type.MATERIAL_DELAY) {
      remapFlags(newLength, values.length);
    }

    double[] newValues = new double[newLength];
    if (currentDelay >= 0) {
      if (this.head < this.tail) {
        //-- Copy values between [head, tail)
        if (type != Type.MATERIAL_DELAY) {
          int len = tail - head;
          System.arraycopy(values, head, newValues, 0, len);
        } else {
          // copy [head, end) followed by [0, head), limited to the new length
          int front = Math.min(values.length - head, newLength);
          System.arraycopy(values, head, newValues, 0, front);

          int back = Math.min(head, newLength - front);
          if (back > 0) {
            System.arraycopy(values, 0, newValues, front, back);
          }
        }

        // If the window exactly fills newLength, tail wraps to 0.
        tail = (tail - head) % newLength;
        head = 0;
      } else {
        //-- Copy values between [head, end) followed by [0, tail)
        int len = values.length - head;
        System.arraycopy(values, head, newValues, 0, len);

        if (type != Type.MATERIAL_DELAY) {
          System.arraycopy(values, 0, newValues, len, this.tail);
        } else {
          int back = Math.min(head, newLength - len);
          System.arraycopy(values, 0, newValues, len, back);
        }
        tail = (tail + len) % newLength;
        head = 0;
      }
    }
    values = newValues;
  }

  /**
   * HyperArray references are moved, not copied. Slots that receive no old array get a fresh
   * instance, so no cell is left null.
   */
  private void resizeArrayBuffer(int newLength) {
    if (type == Type.MATERIAL_DELAY) {
      remapFlags(newLength, arrays.length);
    }

    //-- Create a new array with the new length, preserving existing values
    HyperArray[] newArrays = new HyperArray[newLength];
    int copied = 0;
    if (currentDelay >= 0) { // copy only if data being stored
      if (this.head < this.tail) {
        //-- Copy arrays between [head, tail)
        copied = Math.min(arrays.length - head, newLength);
        System.arraycopy(arrays, head, newArrays, 0, copied);

        int back = Math.min(head, newLength - copied);
        if (back > 0) {
          System.arraycopy(arrays, 0, newArrays, copied, back);
        }
        copied += back;
        tail = (tail - head) % newLength;
        head = 0;
      } else {
        //-- Copy arrays between [head, end) followed by [0, tail)
        int len = arrays.length - head;
        System.arraycopy(arrays, head, newArrays, 0, len);

        int back = Math.min(head, newLength - len);
        System.arraycopy(arrays, 0, newArrays, len, back);
        copied = len + back;

        tail = (tail + len) % newLength;
        head = 0;
      }
    }

    arrays = newArrays;

    //-- Initialize the remaining HyperArrays
    for (int i = copied; i < arrays.length; i++) {
      arrays[i] = new HyperArray(dimensions);
    }
  }


  /**
   * Rotates the flags so old index head becomes bit 0. Example: old length 8 and head 5 map bits
   * 5..7 to 0..2 and bits 0..4 to 3..7.
   */
  private void remapFlags(int newLength, int oldLength) {
    BitSet newFlags;

    if (this.head < this.tail) {
      //-- Copy flags between [head, tail)
      int firstRange = Math.min(oldLength - head, newLength);
      newFlags = materialFlags.get(head, head + firstRange);

      int secondRange = Math.min(head, newLength - firstRange);
      if (secondRange > 0) {
        for (int i = materialFlags.nextSetBit(0);
             i >= 0 && i < secondRange;
             i = materialFlags.nextSetBit(i + 1)) {
          newFlags.set(firstRange + i);
        }
      }
    } else {
      //-- Copy flags between [head, end) followed by [0, tail)
      int firstRange = oldLength - head;
      newFlags = materialFlags.get(head, oldLength);

      int secondRange = Math.min(head, newLength - firstRange);
      if (secondRange > 0) {
        for (int i = materialFlags.nextSetBit(0);
             i >= 0 && i < secondRange;
             i = materialFlags.nextSetBit(i + 1)) {
          newFlags.set(firstRange + i);
        }
      }
    }

    materialFlags = newFlags;
  }


  /**
   * Example: length 30 allows a shrink for need 9 but not for need 10. A material delay also needs
   * its window to fit and no material outside it.
   */
  private boolean canShrink(int length, int need, double time) {
    //-- Severly underused and not in cooldown after earlier shrink
    if (need >= length / 3 || time < resizeHoldUntil) {
      return false;
    }
    if (type != Type.MATERIAL_DELAY) {
      return true;
    }

    if (this.head < this.tail) {
      //-- If the used part is longer than the needed length, it cannot shrink
      if (this.tail - this.head > need) {
        return false;
      }

      //-- If there is a material flag between tail and end, it cannot shrink
      if (this.materialFlags.nextSetBit(this.tail) >= 0) {
        return false;
      }

      //-- If there is a material flag before head, it cannot shrink
      int firstSet = this.materialFlags.nextSetBit(0);
      if (firstSet >= 0 && firstSet < head) {
        return false;
      }
    } else {
      //-- If the used part is longer than the needed length, it can't be shrunk
      if (this.tail + length - this.head > need) {
        return false;
      }

      //-- If there are material flags between tail and head, it cannot shrink
      int nextFlag = this.materialFlags.nextSetBit(this.tail);
      if (nextFlag >= 0 && nextFlag < head) {
        return false;
      }
    }
    return true;
  }


  /**
   * An exact delay at start time gets exactly what it needs. Otherwise growth is at least
   * grownSize: length 10 with need 12 gives 16, and with need 20 gives 20.
   */
  private int grownLength(int length, int need, double time) {
    if (type != Type.EXACT_DELAY || time > startTime) {
      // Make sure this is big enough, but do not grow unnecessarily
      int grownLength = grownSize(length);
      return grownLength < need ? need : grownLength;
    }
    return need;
  }

  // --- Methods that can be overridden:

  /**
   * Override this method to supply the scalar delay input. The default implementation throws an exception.
   */
  @MireMexInternalCodegenAPI
  public double getInput() {
    throw new RuntimeException(com.miremex.engine.internal.t.an.lj);
  }


  /**
   * Must return the initial value for all buckets in the delay pipeline.
   */
  @MireMexInternalCodegenAPI
  public double getInitialValue() {
    return 0.0;
  }


  /**
   * Returns the value used to fill buckets added to the delay pipeline when the delay grows.
   * By default, the value at the head for an exact delay, otherwise 0.
   */
  @MireMexInternalCodegenAPI
  public double getMissingValue() {
    return this.type == Type.EXACT_DELAY ? this.values[this.head] : 0.0;
  }


  /**
   * Override this method to supply the array delay input. The default implementation throws an exception.
   *
   * @param out output array to place data into
   */
  @MireMexInternalCodegenAPI
  public void getInput(HyperArray out) {
    throw new RuntimeException(com.miremex.engine.internal.t.an.lj);
  }


  /**
   * Must fill arrays in the delay pipeline with initial value.
   *
   * @param out output array to place data into
   */
  @MireMexInternalCodegenAPI
  public void getInitialValue(HyperArray out) {
    Arrays.fill(out.getData(), 0.0);
  }


  /**
   * Fills the array used for buckets added to the delay pipeline when the delay grows.
   * By default, the array at the head for an exact delay, otherwise zeros.
   *
   * @param out output array to place data into
   */
  @MireMexInternalCodegenAPI
  public void getMissingValue(HyperArray out) {
    if (type == Type.EXACT_DELAY) {
      out.copyFrom(arrays[head]);
    } else {
      Arrays.fill(out.getData(), 0.0);
    }
  }

  // ----


  /**
   * Override this method to specify the desired delay length.
   */
  public abstract double getDelayTime();

  /**
   * Returns the scalar value at {@link #getDelayTime()} into the past.
   */
  public final double getScalar() {
    int buffLength;
    double time;
    // Before the first delay computation, a one-cell buffer holding the initial value is created
    // on demand.
    if (currentDelay < 0) {
      if (this.values.length == 0) {
        this.values = new double[1];
        this.values[0] = getInitialValue();
      }
      return values[0];
    } else {
      time = engine.time();
      buffLength = values.length;
    }

    return values[indexAt(time, buffLength)];
  }


  /**
   * Returns the {@link HyperArray} that is {@link #getDelayTime()} into the past.
   */
  public final HyperArray getArray() {
    int buffLength;
    double time;
    if (currentDelay < 0) {
      if (this.arrays.length == 0) {
        this.arrays = new HyperArray[]{
            new HyperArray(dimensions)
        };
        getInitialValue(arrays[0]);
      }
      return arrays[0];
    } else {
      time = engine.time();
      buffLength = arrays.length;
    }

    return arrays[indexAt(time, buffLength)];
  }


  /**
   * Walks from head one cell per timeStep of time elapsed since nextTime, for when storeSample has
   * not yet run this step. Head is returned when nextTime has not been reached.
   */
  private int indexAt(double time, int buffLength) {
    int index;
    double cursor = time - nextTime;

    if (cursor < 0) {
      return head;
    }

    for (index = head; (index = (index + 1) % buffLength) != tail; ) {
      cursor -= timeStep;
      if (cursor < 0) {
        return index;
      }
    }

    // reached the tail: return the newest stored sample
    return (tail - 1 + buffLength) % buffLength;
  }


  /**
   * engine is transient, so it is reattached after default deserialization.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // initialize engine
    this.engine = le.k(in);
  }


  public enum Type {
    EXACT_DELAY,
    INFORMATION_DELAY,
    MATERIAL_DELAY
  }
}

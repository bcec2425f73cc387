/*
 * Stores up to capacity (x, y) points in two parallel circular arrays and overwrites the oldest
 * point once full. Points are served oldest first, with min, max, mean and median of each
 * coordinate. add keeps the extremes up to date as it goes; when a replaced or overwritten point
 * may have held an extreme, statsStale is set and the next min/max getter rescans the live slots.
 * Each change to the points bumps the inherited version counter. add(double y) takes x from the
 * DataUpdater_xjal, whose default throws, and update() hands the set to that updater.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.Labels;
import com.miremex.engine.internal.TextFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicDataSet extends ChartItem {
  private static final long serialVersionUID = 7429848024775476413L;
  private int            capacity;
  private boolean        xDuplicatesAllowed = true;
  private boolean        yDuplicatesAllowed = true;
  // circular buffers; lastIndex points to the most recently added point
  private double[]       xValues;
  private double[]       yValues;
  private int            lastIndex;
  /**
   * Set on the add that wraps lastIndex back to 0. Until then size is lastIndex + 1; afterwards it
   * is capacity.
   */
  private boolean        full;
  // set when an overwritten point may have been an extreme, so extremes must be recomputed
  private boolean        statsStale = false;
  private double xMin;
  private double xMax;
  private double yMin;
  private double yMax;
  private DataUpdater_xjal updater;

  public BasicDataSet(int capacity) {
    this(capacity, null);
  }

  public BasicDataSet(int capacity, DataUpdater_xjal updater) {
    if (capacity <= 0)
      throw new RuntimeException(UtilitiesError.formatSafe(Labels.nonPositiveCapacity, capacity));
    this.capacity = capacity;
    this.xValues = new double[capacity];
    this.yValues = new double[capacity];
    this.updater = (updater != null) ? updater : DataUpdater_xjal.DEFAULT;
    reset();
  }

  @MireMexInternalCodegenAPI
  public void destroyUpdater_xjal() {
    // After this, add(double y) fails, because the default updater supplies no x value.
    this.updater = DataUpdater_xjal.DEFAULT;
  }

  public synchronized void fillFrom(TableFunction tf) {
    reset();
    double[] xValues = tf.getArguments();
    double[] yValues = tf.getValues();
    // Capacity equals the number of arguments, so every pair fits. With duplicate x or y
    // disallowed, consecutive matches still collapse into one point.
    setCapacity(xValues.length);
    for (int i = 0; i < xValues.length; i++) {
      add(xValues[i], yValues[i]);
    }
    version++;
  }

  public synchronized void reset() {
    this.xMin = Double.POSITIVE_INFINITY;
    this.xMax = Double.NEGATIVE_INFINITY;
    this.yMin = Double.POSITIVE_INFINITY;
    this.yMax = Double.NEGATIVE_INFINITY;
    this.statsStale = false;
    this.lastIndex = -1;
    this.full = false;
    version++;
  }

  public synchronized void setCapacity(int newCapacity) {
    if (newCapacity <= 0) {
      throw new RuntimeException(UtilitiesError.formatSafe(Labels.nonPositiveCapacity, newCapacity));
    }

    double[] newXValues = new double[newCapacity];
    double[] newYValues = new double[newCapacity];
    // Keeps the newest newSize points, copied backwards from lastIndex so the oldest kept point
    // lands at index 0. For example, capacity 3 holding b, c, d with lastIndex 0, shrunk to 2,
    // yields [c, d], lastIndex 1 and full true.
    int newSize = Math.min(size(), newCapacity);
    this.xMin = Double.POSITIVE_INFINITY;
    this.xMax = Double.NEGATIVE_INFINITY;
    this.yMin = Double.POSITIVE_INFINITY;
    this.yMax = Double.NEGATIVE_INFINITY;
    for (int i = newSize - 1, j = lastIndex; i >= 0; --i) {
      newXValues[i] = xValues[j];
      if (newXValues[i] < this.xMin) {
        this.xMin = newXValues[i];
      }
      if (this.xMax < newXValues[i]) {
        this.xMax = newXValues[i];
      }
      newYValues[i] = yValues[j];
      if (newYValues[i] < this.yMin) {
        this.yMin = newYValues[i];
      }
      if (this.yMax < newYValues[i]) {
        this.yMax = newYValues[i];
      }
      // Steps backwards with wraparound using the old capacity, which is why this.capacity is
      // replaced only after the loop.
      j = (capacity + j - 1) % capacity;
    }
    statsStale = false;
    this.capacity = newCapacity;
    xValues = newXValues;
    yValues = newYValues;
    lastIndex = newSize - 1;
    full = newSize == newCapacity;
    version++;    
  }

  public int getCapacity() {
    return capacity;
  }

  public void allowDuplicateY(boolean allow) {
    yDuplicatesAllowed = allow;
  }

  public boolean duplicateYAllowed() {
    return yDuplicatesAllowed;
  }

  public void allowDuplicateX(boolean allow) {
    xDuplicatesAllowed = allow;
  }

  public boolean duplicateXAllowed() {
    return xDuplicatesAllowed;
  }

  public synchronized void add(double x, double y) {
    // x + y is NaN whenever either coordinate is NaN, so one test rejects both.
    if (Double.isNaN(x + y)) {
      throw new RuntimeException(UtilitiesError.formatSafe(Labels.invalidValue, (Double)(x + y)));
    }
    version++;
    boolean replaceLast = false;
    // With duplicate x disallowed, a point whose x equals the newest point's x overwrites that
    // point's y instead of appending. The old y may have been an extreme, so statsStale is
    // flagged.
    if(!xDuplicatesAllowed && lastIndex >= 0 && x == xValues[lastIndex]) {
      statsStale |= yValues[lastIndex] <= yMin || yMax <= yValues[lastIndex];
      yValues[lastIndex] = y;
      replaceLast = true;
    }
    if(!yDuplicatesAllowed && lastIndex >= 0 && y == yValues[lastIndex]) {
      statsStale |= xValues[lastIndex] <= xMin || xMax <= xValues[lastIndex];
      xValues[lastIndex] = x;
      replaceLast = true;
    }
    if(x < xMin) 
      xMin = x;
    if(x > xMax)
      xMax = x;
    if(y < yMin)
      yMin = y;
    if(y > yMax)
      yMax = y;
    // A replaced point leaves the buffer's length and position unchanged, and the extremes above
    // already include the new values.
    if(replaceLast) return;

    // full turns true on the add that wraps. With capacity 3, the fourth add sets full and moves
    // lastIndex to slot 0, overwriting the oldest point.
    if(!full && lastIndex + 1 == capacity) full = true;
    lastIndex = (lastIndex + 1) % capacity;
    if(full) {
      // The slot being reused holds the oldest point. If it sat on a current extreme, removing it
      // may shrink the range, so a rescan is requested.
      double oldX = xValues[lastIndex];
      double oldY = yValues[lastIndex];
      statsStale |= oldX <= xMin || xMax <= oldX || oldY <= yMin || yMax <= oldY;
    }
    xValues[lastIndex] = x;
    yValues[lastIndex] = y;
  }

  private void refreshExtremes() {
    // Runs only when a removed point may have been an extreme; otherwise the values kept by add
    // are exact.
    if(!statsStale) return;
    xMin = Double.POSITIVE_INFINITY;
    xMax = Double.NEGATIVE_INFINITY;
    yMin = Double.POSITIVE_INFINITY;
    yMax = Double.NEGATIVE_INFINITY;
    // The first size() slots are exactly the live points, so the scan covers only those.
    for (int i = 0; i < size(); i++) {
      double x = xValues[i];
      double y = yValues[i];
      if(x < xMin) 
        xMin = x;
      if(x > xMax)
        xMax = x;
      if(y < yMin)
        yMin = y;
      if(y > yMax)
        yMax = y;
    }
    statsStale = false;
  }

  public synchronized void add(double y) {
    add(updater.getDataXValue(), y);
  }

  public synchronized void fillFrom(BasicDataSet another) {
    // Copies the buffers, position and extremes, but not the other set's duplicate flags or
    // updater.
    this.capacity = another.capacity;
    this.xValues = new double[another.xValues.length];
    this.yValues = new double[another.yValues.length];
    System.arraycopy(another.xValues, 0, this.xValues, 0, another.xValues.length);
    System.arraycopy(another.yValues, 0, this.yValues, 0, another.yValues.length);
    this.lastIndex = another.lastIndex;
    this.full = another.full;
    this.xMin = another.xMin;
    this.xMax = another.xMax;
    this.yMin = another.yMin;
    this.yMax = another.yMax;
    this.statsStale = another.statsStale;
    version++;
  }

  public void update() {
    updater.update(this);
  }

  public synchronized double getXMin() {
    refreshExtremes();
    return xMin;
  }

  public synchronized double getXMax() {
    refreshExtremes();
    return xMax;
  }

  public double getXMean() {
    return computeMean(xValues, size());
  }

  public double getXMedian() {
    return computeMedian(xValues, size());
  }

  public synchronized double getYMin() {
    refreshExtremes();
    return yMin;
  }

  public synchronized double getYMax() {
    refreshExtremes();
    return yMax;
  }

  public double getYMean() {
    return computeMean(yValues, size());
  }

  public double getYMedian() {
    return computeMedian(yValues, size());
  }

  public synchronized int size() {
    return full ? capacity : lastIndex + 1;
  }

  public synchronized double getX(int i) {
    if (i < 0 || size() <= i) {
      throw new RuntimeException(UtilitiesError.formatSafe(Labels.indexOutOfRange, i));
    }
    // When full, the oldest point is in the slot after lastIndex. For example, capacity 3 after
    // four adds (lastIndex 0) maps i = 0, 1, 2 to slots 1, 2, 0.
    int start = full ? (lastIndex + 1) % capacity : 0;
    return xValues[(start + i) % capacity];
  }

  public synchronized double getY(int i) {
    if (i < 0 || size() <= i) {
      throw new RuntimeException(UtilitiesError.formatSafe(Labels.indexOutOfRange, i));
    }
    int start = full ? (lastIndex + 1) % capacity : 0;
    return yValues[(start + i) % capacity];
  }

  public synchronized String toString() {
    StringBuilder sb = new StringBuilder();
    final int shortDataThreshold = 1000;
    // Output stops at 1000 rows, followed by a note counting the rows left out.
    final int maxRows = Math.min(size(), shortDataThreshold);
    for (int i = 0; i < maxRows; i++) {
      sb.append(UtilitiesString.format(getX(i))).append('\t')
          .append(UtilitiesString.format(getY(i)))
          .append(TextFormats.lineSeparator);
    }
    if (size() > maxRows) {
      sb.append(UtilitiesError.formatSafe(Labels.rowsNotShown, size() - maxRows));
    }
    return sb.toString();
  }

  @MireMexInternalAPI
  @Override
  public synchronized List<List<Object>> getPlainDataTable() {
    final int shortDataThreshold = 1000;
    final int maxRows = Math.min(size(), shortDataThreshold);
    List<List<Object>> rows = new ArrayList<>();
    for (int i = 0; i < maxRows; i++) {
      List<Object> row = new ArrayList<>();
      row.add(getX(i));
      row.add(getY(i));
      rows.add(row);
    }

    if (size() > maxRows) {
      List<Object> warnRow = new ArrayList<>();
      warnRow.add(UtilitiesError.formatSafe(Labels.rowsNotShown, size() - maxRows));
      rows.add(warnRow);
    }

    return rows;
  }

  /**
   * Reads raw slots 0..size-1, which hold exactly the live points, and their order does not matter
   * for a sum. An empty set yields 0.
   */
  static double computeMean(double[] data, int size) {
    if (size == 0)
      return 0;
    double sum = 0;
    for (int i = 0; i < size; i++) {
      sum += data[i];
    }
    return sum / size;
  }

  static double computeMedian(double[] data, int size) {
    if (size == 0)
      return 0;
    double[] tmp = Arrays.copyOf(data, size);
    Arrays.sort(tmp);
    // Sorts a copy. For an even size such as 4 the median is the mean of sorted elements 1 and 2;
    // for size 5 it is element 2.
    int median = size / 2;
    return (size == median * 2) ? 0.5 * (tmp[median] + tmp[median - 1]) : tmp[median];
  }

}

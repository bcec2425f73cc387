package com.miremex.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A dimension of {@link HyperArray}: an ordered set of integer index values with their names.
 * Generated model code declares dimensions as static fields, either as a range ("0-9, 14-19"),
 * as an enumeration (index values and names) or as a subset of another dimension.
 */
public class Dimension implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Range items: a number or two numbers joined by '-', e.g. "3, 5-7" gives 3, 5, 6, 7.
   */
  private static final Pattern RANGE_PATTERN = Pattern.compile("(\\d+)(?:\\s*\\-\\s*(\\d+))?");

  private final String packageName;
  private final String name;

  /**
   * Index values in their order in this dimension.
   */
  final int[] indexes;

  /**
   * Names of the index values, in the order of {@link #indexes}.
   */
  private final String[] indexNames;

  /**
   * Range dimension, e.g. <code>new Dimension("model", "Age", "0-99")</code>: index values are the
   * numbers of the range and their names are the numbers themselves.
   */
  public Dimension(String packageName, String name, String range) {
    this.packageName = packageName;
    this.name = name;
    List<Integer> values = new ArrayList<>();
    Matcher matcher = RANGE_PATTERN.matcher(range);
    while (matcher.find()) {
      int start = Integer.parseInt(matcher.group(1));
      int end = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : start;
      for (int i = start; i <= end; i++) {
        values.add(i);
      }
    }
    this.indexes = new int[values.size()];
    this.indexNames = new String[values.size()];
    for (int i = 0; i < indexes.length; i++) {
      indexes[i] = values.get(i);
      indexNames[i] = String.valueOf(indexes[i]);
    }
  }

  /**
   * Range sub-dimension of the given dimension: the range is given in the index values of the
   * super dimension, whose names it takes.
   */
  public Dimension(String packageName, String name, Dimension superDimension, String range) {
    this(packageName, name, new Dimension(packageName, name, range).indexes, superDimension);
  }

  /**
   * Enumeration dimension: index values and their names.
   */
  public Dimension(String packageName, String name, int[] indexes, String[] indexNames) {
    this.packageName = packageName;
    this.name = name;
    this.indexes = indexes;
    this.indexNames = indexNames;
  }

  /**
   * Enumeration sub-dimension: the given index values of the super dimension, with its names.
   */
  public Dimension(String packageName, String name, Dimension superDimension, int[] indexes) {
    this(packageName, name, indexes, superDimension);
  }

  private Dimension(String packageName, String name, int[] indexes, Dimension superDimension) {
    this.packageName = packageName;
    this.name = name;
    this.indexes = indexes;
    this.indexNames = new String[indexes.length];
    for (int i = 0; i < indexes.length; i++) {
      indexNames[i] = superDimension.getIndexName(indexes[i]);
    }
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the number of index values.
   */
  public int size() {
    return indexes.length;
  }

  /**
   * Returns the position of the given index value in this dimension, or -1 if it is not one of its
   * index values.
   */
  public int getIndexPosition(int index) {
    for (int i = 0; i < indexes.length; i++) {
      if (indexes[i] == index) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the name of the given index value, or its number if it isn't one of this dimension.
   */
  public String getIndexName(int index) {
    int position = getIndexPosition(index);
    return position >= 0 ? indexNames[position] : String.valueOf(index);
  }

  /**
   * Returns the name of the index value at the given position.
   */
  public String getIndexNameByPosition(int position) {
    return indexNames[position];
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Dimension)) {
      return false;
    }
    Dimension other = (Dimension) obj;
    return name.equals(other.name) && String.valueOf(packageName).equals(String.valueOf(other.packageName))
        && Arrays.equals(indexes, other.indexes);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + Arrays.hashCode(indexes);
  }

  @Override
  public String toString() {
    return name;
  }
}

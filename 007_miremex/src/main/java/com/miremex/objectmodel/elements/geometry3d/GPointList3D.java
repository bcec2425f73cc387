/*
 * Stores each point's z in zs, an array parallel to the inherited x, y pairs and indexed by point.
 * The overrides of insert, removePoint, setSize, reverse and addAll keep zs in step with them.
 * Moves and scales from the superclass change x and y only. get hands out a PointView tied to an
 * index, which writes back into the list.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;

import java.util.Arrays;

/**
 * An ordered list of points in 3D space. The points it gives out are views: changing one changes
 * the list.
 */
public class GPointList3D extends GPrecisionPointList<GVector3DImpl> {
  private static final long serialVersionUID = 1L;

  private double[] zs = new double[4];

  public GPointList3D() {
  }

  public void add(GVector3D point) {
    // insert has already grown size and set this slot's z to 0, so the new point is at size - 1.
    insert(point.getX(), point.getY(), size);
    zs[size - 1] = point.getZ();
  }

  /**
   * Puts the point at the index.
   */
  public void set(int index, GVector3D point) {
    set(point.getX(), point.getY(), index);
    zs[index] = point.getZ();
  }

  public GVector3D getPoint3D(int index) {
    return get(index);
  }

  @Override
  public GVector3DImpl get(int index) {
    return new PointView(index);
  }

  @Override
  protected void insert(double x, double y, int index) {
    super.insert(x, y, index);
    // size already counts the new point here; for example, a length of 4 and a size of 5 grow zs
    // to max(5, 8) = 8.
    if (zs.length < size) {
      zs = Arrays.copyOf(zs, Math.max(size, 2 * zs.length));
    }
    // Shifts the z values from the index up by one, keeping each z with its point.
    System.arraycopy(zs, index, zs, index + 1, size - 1 - index);
    zs[index] = 0;
  }

  @Override
  public GPoint removePoint(int index) {
    GPoint removed = super.removePoint(index);
    // size has already dropped by one, so size - index z values follow the removed one; for
    // example, removing index 1 of 5 moves z 2..4 down to 1..3.
    System.arraycopy(zs, index + 1, zs, index, size - index);
    return removed;
  }

  @Override
  public void setSize(int newSize) {
    int oldSize = size;
    super.setSize(newSize);
    if (zs.length < newSize) {
      zs = Arrays.copyOf(zs, newSize);
    }
    if (newSize > oldSize) {
      Arrays.fill(zs, oldSize, newSize, 0);
    }
  }

  @Override
  public void reverse() {
    super.reverse();
    for (int i = 0, j = size - 1; i < j; i++, j--) {
      double z = zs[i];
      zs[i] = zs[j];
      zs[j] = z;
    }
  }

  @Override
  public void addAll(GPointList list) {
    int start = size;
    super.addAll(list);
    // Each insert zeroed the new z values; a source without heights leaves them at 0.
    if (list instanceof GPointList3D) {
      System.arraycopy(((GPointList3D) list).zs, 0, zs, start, list.size());
    }
  }

  @Override
  protected GPointList<GVector3DImpl> newList() {
    return new GPointList3D();
  }

  /**
   * A point of the list: reads and writes go to the list.
   */
  private class PointView extends GVector3DImpl {
    private static final long serialVersionUID = 1L;

    private final int index;
    // false while the superclass constructor places the point
    private final boolean attached;

    PointView(int index) {
      super(xAt(index), yAt(index), zs[index]);
      this.index = index;
      this.attached = true;
    }

    @Override
    protected void set(double x, double y) {
      super.set(x, y);
      if (attached) {
        // Writes go to the slot at the index the view was made with, whatever point now sits
        // there.
        GPointList3D.this.set(x, y, index);
      }
    }

    @Override
    public void setZ(double z) {
      super.setZ(z);
      if (attached) {
        zs[index] = z;
      }
    }
  }
}

/*
 * Abstract base for objects that write triangle-strip geometry into a TriangleStripShape. A
 * subclass maps a flag word to a vertex count through adjustFlags and fills the shape's arrays in
 * buildGeometry. writeAll first sizes the target from getFlags and then writes into it. Each write
 * moves the target's offset forward, so several builders can fill one shape one after another.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

/**
 * Subclasses have to define mapping between flags and actual number of vertices to be built
 *
 */
public abstract class GeometryBuilder {

  public static final int BIT_0 = 1;
  public static final int BIT_1 = 1 << 1;
  public static final int BIT_2 = 1 << 2;
  public static final int BIT_3 = 1 << 3;
  public static final int BIT_4 = 1 << 4;
  public static final int BIT_5 = 1 << 5;
  public static final int BIT_10 = 1 << 10;
  public static final int MASK_LOW = 0b1111;
  public static final int MASK_ALL = 0b111111;

  protected int flags;

  public void setFlags(int flags) {
    this.flags = flags;
  }

  /**
   * getFlags passes the stored flags through this hook, so the allocation in writeAll uses the
   * subclass's adjusted value.
   */
  public abstract int adjustFlags(int flags);

  public int getFlags() {
    return adjustFlags(flags);
  }

  /**
   * Returns the number of vertices written, starting at writeOffset.
   */
  public abstract int buildGeometry(float[] vertices, float[] normals, int[] indices, int writeOffset, int flags);

  public int writeTo(TriangleStripShape shape) {
    return writeWithFlags(shape, flags);
  }

  public int writeWithFlags(TriangleStripShape target, int flags) {
    // The shape's stripCounts array is passed as the indices argument.
    int vertices = buildGeometry(target.vertices, target.normals, target.stripCounts, target.vertexOffset, flags);
    // Advancing the offset makes the next builder append after this one instead of overwriting it.
    target.addOffset(vertices);
    return vertices;
  }

  public void writeAll(TriangleStripShape target) {
    target.allocateVertices(getFlags());
    writeTo(target);
  }

}

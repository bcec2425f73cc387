/*
 * A mutable single-value box. The field is public, so the accessors and direct access read the
 * same slot.
 */
package com.miremex.engine.internal;

public class Holder<T> {

  public T value;

  public Holder(T value) {
    this.value = value;
  }

  public Holder() {
    this(null);
  }

  public final T getValue() {
    return value;
  }

  public final void setValue(T value) {
    this.value = value;
  }
}

/*
 * Four operations that implementations define; the interface itself holds no state or defaults.
 */
package com.miremex.engine.internal;

public interface Lifecycle {

  void open();

  void close();

  boolean isReady();

  void reset();

}

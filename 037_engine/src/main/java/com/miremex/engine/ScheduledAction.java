/*
 * Base for actions an Engine schedules, with recurring and urgent flags fixed at construction and
 * a mutable priority; lifecycle hooks default to doing nothing, and isFinished and isReady default
 * to false.
 */
package com.miremex.engine;

import java.io.Serializable;

abstract class ScheduledAction implements Serializable, Comparable {

  private static final long serialVersionUID = 3471884133844121179L;
  Engine engine;
  int priority;
  final boolean recurring;
  final boolean urgent;

  public ScheduledAction(boolean recurring, boolean urgent) {
    this.recurring = recurring;
    this.urgent = urgent;
  }

  void onStart() {}

  abstract void execute();

  void onStop() {}

  boolean isFinished() {
    return false;
  }

  void onReset() {}

  boolean isReady() {
    return false;
  }

  /**
   * Uses explicit comparisons rather than subtraction, so extreme priorities cannot overflow;
   * equal priorities return 0.
   */
  public final int compareWith(ScheduledAction other) {
    // get the priorities
    // smaller numbers go first
    return priority < other.priority ? -1 : (priority > other.priority ? 1 : 0);
  }

  @Override
  public int compareTo(Object other) {
    return compareWith((ScheduledAction) other);
  }
}

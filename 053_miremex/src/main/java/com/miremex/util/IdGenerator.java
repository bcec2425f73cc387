package com.miremex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids of model elements: unique within a run of the editor, growing from the time of its start.
 */
public final class IdGenerator {

  private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis());

  private IdGenerator() {
  }

  public static long getId() {
    return LAST.incrementAndGet();
  }
}

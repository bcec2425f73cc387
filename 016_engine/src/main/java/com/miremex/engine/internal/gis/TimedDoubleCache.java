/*
 * Caches one double per key as the array [creation time as raw long bits, value]. When the fetch
 * found nothing, positive infinity stands in for the value. A real value is returned indefinitely.
 * An infinity entry is honoured only if written no earlier than 24 hours before this object's
 * creation; otherwise the fetcher runs again.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.internal.Cache;

import java.util.OptionalDouble;
import java.util.function.Supplier;

public class TimedDoubleCache {

  private final long createdAt = System.currentTimeMillis();
  private final long expiryThreshold = createdAt - 24 * 60 * 60 * 1000; //24h

  private Cache<double[], double[]> delegate;

  public TimedDoubleCache(Cache<double[], double[]> delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException();
    }
    this.delegate = delegate;
  }

  public OptionalDouble getOrCompute(double[] key, Supplier<OptionalDouble> fetcher) {
    double[] cached = delegate.get(key);
    if (cached != null) {
      // Every stored array must have at least two elements, including those written through
      // store().
      if (cached[1] != Double.POSITIVE_INFINITY) {
        //not empty;
        return OptionalDouble.of(cached[1]);
      } else if (Double.doubleToRawLongBits(cached[0]) >= expiryThreshold) {
        return OptionalDouble.empty();
      } //else -- recompute;
    }
    OptionalDouble retS = fetcher.get();
    // A null result from the fetcher is not cached, and the caller gets an empty OptionalDouble
    // instead.
    if (retS == null) {
      return OptionalDouble.empty();
    }
    delegate.put(key, new double[] { Double.longBitsToDouble(createdAt), retS.isPresent() ? retS.getAsDouble() : Double.POSITIVE_INFINITY });
    return retS;
  }

  /**
   * Writes the array exactly as given. It must follow the [time bits, value] layout for
   * getOrCompute to read it.
   */
  public void store(double[] key, double[] value) {
    delegate.put(key, value);
  }
}

/*
 * Caches fetched arrays per key. A failed or too-short fetch is remembered as a one-element marker
 * holding this object's creation time as raw long bits. A marker dated no earlier than 24 hours
 * before this object's creation stops refetching; an older one triggers a new fetch.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.internal.Cache;

import java.util.Optional;
import java.util.function.Supplier;

public class TimedArrayCache {

  private final long createdAt = System.currentTimeMillis();
  private final long expiryThreshold = createdAt - 24 * 60 * 60 * 1000; //24h

  private Cache<double[], double[]> delegate;

  public TimedArrayCache(Cache<double[], double[]> delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException();
    }
    this.delegate = delegate;
  }

  public Optional<double[]> getOrCompute(double[] key, Supplier<Optional<double[]>> fetcher) {
    double[] cached = delegate.get(key);
    if (cached != null) {
      // Only arrays of at least 4 elements or 1-element markers are written here, so any other
      // length counts as a real value.
      if (cached.length != 1) {
        //not empty;
        return Optional.of(cached);
      } else if (Double.doubleToRawLongBits(cached[0]) >= expiryThreshold) {
        return Optional.empty();
      } //else -- recompute;
    }
    Optional<double[]> retS = fetcher.get();
    if (retS == null) {
      return Optional.empty();
    }
    if (retS.isPresent() && retS.get().length >= 4) {
      delegate.put(key, retS.get());
      return retS;
    } else {
      delegate.put(key, new double[] { Double.longBitsToDouble(createdAt) });
      return Optional.empty();
    }
  }
}

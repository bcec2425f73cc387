package com.miremex.engine.internal;

import java.io.IOException;

/**
 * Provides the structure of chunk source.
 */
public interface ChunkSource {

  /**
   * Length of the whole source that readChunk hands out in portions.
   */
  int getLength();

  /** @return String portion of current chunk. */
  String readChunk() throws IOException;
}

/*
 * A contract for serializable density storage that can decay and restore its values.
 */
package com.miremex.engine.markup;

import java.io.Serializable;

public interface DensityMapDataStorage extends Serializable {

  void attenuate();

  void reset();
}

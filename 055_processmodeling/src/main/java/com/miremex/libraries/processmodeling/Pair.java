/*
 * Immutable, serializable holder of two values fixed at construction.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;

final class Pair<A, B> 
implements Serializable {
  final A t;
  final B i;
  
  private static final long serialVersionUID = 1L;
  
  Pair(A t, B i) {
    this.t = t;
    this.i = i;
  }
}

/*
 * Euler stepping without the Newton pass: after the parent builds its solver, this constructor
 * disables and discards it.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

public final class PlainEulerNtn extends EulerNtn {

  private static final long serialVersionUID = 561103093827102425L;
  
  public PlainEulerNtn(SDIntegrationManager parent, int d, int aux, double stepSize) {
    super(parent, d, aux, stepSize);
    this.plusEnabled = false;
    this.plusSolver = null;
  }
}

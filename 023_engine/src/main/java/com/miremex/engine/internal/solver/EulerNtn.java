/*
 * Advances the state y in place by fixed-length explicit Euler steps from t1 to tfinal. integrate
 * loops over step and takes each length from nextStepSize, which shortens the last step to land on
 * tfinal and clears running to end the loop. When auxiliary variables exist and the Newton pass is
 * on, each step first runs the Newton solver at the current time; then FEX fills fx0 and y moves
 * along it. Each integrate call resets t0, which then carries across steps.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

public class EulerNtn extends AbstractSolver {

  private static final long serialVersionUID = 7628901572149559900L;

  private boolean running = false;
  private double stepSize = 0;
  private int d = 0;
  // time reached by the integration
  private double t0;
  protected boolean plusEnabled = true;
  protected NewtonSolver plusSolver = null;
  private double[] fx, fx0;

  private int nfcn;
  private int nstep = 0;
  private int nmad;
  private int ndec;
  private String errmess = "";

  public EulerNtn(SDIntegrationManager parentmodel, int d, int dAux, double stepSize) {
    super(parentmodel);
    this.d = d;
    this.stepSize = stepSize;
    this.fx = null;
    this.fx0 = null;
    if (d > 0)
      this.fx0 = new double[d];
    if (dAux > 0) {
      this.fx = new double[dAux];
      // plusEnabled is still true here even for subclasses, because their own field assignments
      // run only after this constructor returns.
      if (plusEnabled) {
        plusSolver = new FastNewtonSolver(parentmodel, d, dAux);
      }
    }
  }

  @Override
  public final int integrate(double t1, double tfinal, double[] y, double[] yprime,
      int iout, int itask, double rtol, double atol) {
    int returnCode = 0;
    if (d <= 0) {
      return -1;
    }

    t0 = t1;
    running = true;
    try {
      while (running) {
        if ((returnCode = step(nextStepSize(tfinal), y, yprime, rtol, atol)) != 0) {
          return returnCode;
        }

        // With itask 1, SOLOUT sees every step at its new time, and a nonzero reply ends the run
        // with that code.
        if (itask == 1) {
          returnCode = sdManager.SOLOUT(t0, y, yprime);
          if (returnCode != 0) {
            return returnCode;
          }
        }
      }
    } catch (Exception ex) {
      if (ex instanceof WrappedRuntimeException) {
        throw (((WrappedRuntimeException) ex).unwrap());
      }
      errmess = "EXCEPTION:  " + ex.toString();
      return -8;
    }

    return returnCode;
  }

  private double nextStepSize(double tfinal) {
    double h;
    // Example: t0 0, stepSize 0.1, tfinal 0.25 gives steps of 0.1, 0.1, then 0.05 with running
    // cleared; if t0 reaches tfinal exactly, one more step of length 0 follows.
    if (tfinal >= t0 + stepSize) {
      h = stepSize;
    } else {
      // last, shortened step; stop after it
      h = tfinal - t0;
      running = false;
    }
    return h;
  }

  private int step(double h, double[] y, double[] yprime, double rtol, double atol) {
    int rc;

    // Take step
    if (plusEnabled && (plusSolver != null)) {
      // Start and end times are equal, so the solver only works at t0, with both tolerances scaled
      // by 0.1.
      rc = plusSolver.integrate(t0, t0, y, yprime, 1, 0, rtol * 0.1, atol * 0.1);
      if (rc != 0) {
        return rc;
      }
    }
    rc = sdManager.FEX(t0, y, yprime, fx0, fx);
    if (rc != 0) {
      return rc;
    }

    for (int k = 0; k < d; k++) {
      y[k] = y[k] + h * fx0[k];
    }
    nstep++;
    t0 = t0 + h;
    return rc;
  }

  public final void setStepSize(double ns) {
    stepSize = ns;
  }

  @Override
  public final String getName() {
    String name = "EulerNtn";
    if ((plusEnabled) && (this.plusSolver != null)) {
      name += "_plus_" + this.plusSolver.getName();
    }
    return name;
  }

  @Override
  public final String getStatusMessage(int ier) {
    switch (ier) {
      case 0:
        return "COMPUTATION SUCCESSFUL";
      case 1:
        return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT";
      case 22:
        return "Error in equations";
      case 23:
        return "Error in formulas";
      case 25:
        return "Error in predicates";
      case -1:
        return "Input is not consistent";
      case -8:
        return errmess;
      default:
        return "IER = " + ier + ":  Internal error";
    }
  }
}

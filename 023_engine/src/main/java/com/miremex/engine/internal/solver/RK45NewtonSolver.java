/*
 * Advances a differential-algebraic system from t1 to tfinal with embedded Fehlberg steps,
 * resizing each step by a local error estimate. Each step evaluates six stage slopes through
 * derivatives. When there are algebraic variables, derivatives runs the Newton helper before each
 * FEX call, and integrate runs it once more at the final time. Failures store a text in errmess,
 * which getStatusMessage returns for codes -3 and -8.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Solver of differential-algebraic systems: the differential part by the Runge-Kutta-Fehlberg
 * 4(5) method with adaptive step, the algebraic part by Newton's method at every stage.
 */
public final class RK45NewtonSolver extends AbstractSolver {

  private static final long serialVersionUID = -2751947391164618431L;

  // Fehlberg tableau
  private static final double[] C = {0, 1 / 4.0, 3 / 8.0, 12 / 13.0, 1, 1 / 2.0};
  private static final double[][] A = {
      {},
      {1 / 4.0},
      {3 / 32.0, 9 / 32.0},
      {1932 / 2197.0, -7200 / 2197.0, 7296 / 2197.0},
      {439 / 216.0, -8, 3680 / 513.0, -845 / 4104.0},
      {-8 / 27.0, 2, -3544 / 2565.0, 1859 / 4104.0, -11 / 40.0}};
  private static final double[] B4 = {25 / 216.0, 0, 1408 / 2565.0, 2197 / 4104.0, -1 / 5.0, 0};
  private static final double[] B5 = {16 / 135.0, 0, 6656 / 12825.0, 28561 / 56430.0, -9 / 50.0, 2 / 55.0};

  /**
   * Count of differential entries; the arrays are sized with it clamped at zero, and integrate
   * returns -1 when it is not positive.
   */
  private final int d;
  private final NewtonSolver plusSolver;
  /**
   * Slopes of the six stages, one row of length d per stage.
   */
  private final double[][] k;
  /**
   * Holds the state of the stage being evaluated, then the fifth-order candidate until the step is
   * accepted.
   */
  private final double[] ytmp;
  private final double[] fx;
  private String errmess = "";

  public RK45NewtonSolver(SDIntegrationManager sdManager, int d, int dAux) {
    super(sdManager);
    this.d = d;
    this.k = new double[6][Math.max(d, 0)];
    this.ytmp = new double[Math.max(d, 0)];
    this.fx = dAux > 0 ? new double[dAux] : null;
    // Exists only when dAux is positive; when it is null, derivatives goes straight to FEX.
    this.plusSolver = dAux > 0 ? new FastNewtonSolver(sdManager, d, dAux) : null;
  }

  /**
   * Integrates from <code>t1</code> to <code>tfinal</code>; the step is halved and grown by
   * the error estimate. SOLOUT is called once the end time is reached.
   */
  @Override
  public final int integrate(double t1, double tfinal, double[] y, double[] yprime,
      int restart, int progressMessages, double rtol, double atol) {
    if (d <= 0) {
      return -1;
    }
    time = t1;
    int rc;
    try {
      double h = tfinal - t1;
      // A span that is zero, negative or NaN takes no step, but the final Newton call and SOLOUT
      // still run at t1.
      boolean done = !(h > 0);
      while (!done) {
        // The last step is clipped to land on tfinal: at time 0.9 with h 0.3 and tfinal 1, h
        // becomes 0.1.
        boolean last = time + h >= tfinal;
        if (last) {
          h = tfinal - time;
        }
        if ((rc = derivatives(time, y, yprime, k[0], rtol, atol)) != 0) {
          return rc;
        }
        for (int s = 1; s < 6; s++) {
          for (int i = 0; i < d; i++) {
            double sum = 0;
            for (int j = 0; j < s; j++) {
              sum += A[s][j] * k[j][i];
            }
            ytmp[i] = y[i] + h * sum;
          }
          if ((rc = derivatives(time + C[s] * h, ytmp, yprime, k[s], rtol, atol)) != 0) {
            return rc;
          }
        }
        double err = 0;
        for (int i = 0; i < d; i++) {
          double s4 = 0, s5 = 0;
          for (int j = 0; j < 6; j++) {
            s4 += B4[j] * k[j][i];
            s5 += B5[j] * k[j][i];
          }
          double y5 = y[i] + h * s5;
          ytmp[i] = y5;
          // Mixed absolute and relative tolerance per entry, so err <= 1 means every entry's
          // estimated error is within its tolerance.
          double scale = atol + rtol * Math.max(Math.abs(y[i]), Math.abs(y5));
          err = Math.max(err, Math.abs(h * (s5 - s4)) / scale);
        }
        // Fifth-root step control with a 0.9 safety margin, clamped to 0.1..4: err 32 gives 0.9 *
        // 0.5 = 0.45, err 1/32 gives 1.8, and err 0 gives 4.
        double factor = err == 0 ? 4 : Math.min(4, Math.max(0.1, 0.9 * Math.pow(err, -0.2)));
        if (err <= 1) {
          // The fifth-order result is kept, not the fourth-order one that served only for the
          // error estimate.
          System.arraycopy(ytmp, 0, y, 0, d);
          if (last) {
            time = tfinal;
            done = true;
          } else {
            time += h;
          }
        } else if (h * factor <= EPSILON * Math.max(1, Math.abs(time))) {
          errmess = "Step size too small at t = " + time;
          return -3;
        }
        // Applies to accepted and rejected steps alike; a rejected step is retried from the same
        // time with the smaller h.
        h *= factor;
      }
      // the algebraic variables are made consistent with the final state
      if (plusSolver != null && (rc = plusSolver.integrate(time, time, y, yprime, 1, 0, rtol, atol)) != 0 && rc != 1) {
        return rc;
      }
      return progressMessages == 1 ? sdManager.SOLOUT(time, y, yprime) : 0;
    } catch (Exception ex) {
      // Wrapped runtime exceptions go on to the caller; any other exception becomes code -8 with
      // its text.
      if (ex instanceof WrappedRuntimeException) {
        throw ((WrappedRuntimeException) ex).unwrap();
      }
      errmess = "EXCEPTION:  " + ex.toString();
      return -8;
    }
  }

  /**
   * Solves the algebraic part for the state, then evaluates the derivatives into out.
   */
  private int derivatives(double t, double[] y, double[] yprime, double[] out, double rtol, double atol) {
    if (plusSolver != null) {
      int rc = plusSolver.integrate(t, t, y, yprime, 1, 0, rtol, atol);
      // Newton's method reports success with 0 or 1
      if (rc != 0 && rc != 1) {
        return rc;
      }
    }
    return sdManager.FEX(t, y, yprime, out, fx);
  }

  @Override
  public final String getName() {
    return "RK45_Newton";
  }

  @Override
  public final String getStatusMessage(int ier) {
    // Codes -3 and -8 share the text stored by integrate; any other code not listed gets the
    // generic internal-error message.
    switch (ier) {
      case 0:
        return "COMPUTATION SUCCESSFUL";
      case 1:
        return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT";
      case -1:
        return "Input is not consistent";
      case -3:
      case -8:
        return errmess;
      default:
        return "IER = " + ier + ":  Internal error";
    }
  }
}

/*
 * Prepares SDSolverBase's shared stepping routine for a single-iteration run, with mode 0, one
 * step and at most one iteration, then passes every argument unchanged to integrateSteps and
 * returns its result.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

public class EulerIntegrator extends SDSolverBase {

    private static final long serialVersionUID = 7353994801646471142L;

    public EulerIntegrator( SDIntegrationManager integrationManager, int dimension, int hDivisor ) {
        super( integrationManager, dimension, hDivisor );
    }

    @Override
    public int integrate( double t, double xFinal, double[] x, double[] xInitial, int sign, int flags, double eps, double dTMax ) {
        mode = 0;

        stepCount = 1;

        maxIterations = 1; // Maximum count of iterations

        return integrateSteps( t, xFinal, x, xInitial, sign, flags, eps, dTMax );
    }

}

/*
 * Sets SDSolverBase's stepping parameters on each call, then delegates to integrateSteps: mode is
 * 0 when sign is 1 and 1 otherwise, with one step and up to ten iterations. getName reports the
 * fixed label Fast_Newton.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

public class FastNewtonIntegrator extends SDSolverBase {

    private static final long serialVersionUID = -1955019017558471L;

    public FastNewtonIntegrator( SDIntegrationManager integrationManager, int dimension, int hDivisor ) {
        super( integrationManager, dimension, hDivisor );
    }

    @Override
    public int integrate( double t, double xFinal, double[] x, double[] xInitial, int sign, int flags, double eps, double dTMax ) {
        if( sign == 1 ) {
            mode = 0;
        } else {
            mode = 1;
        }

        stepCount = 1;

        maxIterations = 10; // Maximum count of iterations

        return integrateSteps( t, xFinal, x, xInitial, sign, flags, eps, dTMax );
    }

    @Override
    public String getName() {
        return "Fast_Newton";
    }

}

package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * This class is a fast solver for systems of nonlinear equations using Newton's method.
 */
public final class FastNewtonSolver extends NewtonSolver {
    private static final long serialVersionUID = -1955019017558471L;

    public FastNewtonSolver(SDIntegrationManager sdManager, int numberOfParameters, int dimension) {
        super(sdManager, numberOfParameters, dimension);
    }

    /**
     * Newton's method implementation which keeps the Jacobian between calls
     * and recalculates it every 10 iterations.
     *
     * @return the status code. 0 or 1 indicates that the calculation was successful.
     */
    @Override
    public final int integrate(double time, double endTime, double[] vars, double[] ders, int restart, int progressMessages, double rtol, double atol) {
        // the Jacobian is recalculated only on restart
        if (restart == 1) {
            // restart 1 forces a fresh Jacobian; otherwise the factors from the previous call are
            // reused. The first call therefore needs restart 1, since the matrix starts all zero.
            jacobianReady = 0;
        } else {
            jacobianReady = 1;
        }
        convergenceMode = 1;
        // Reused factors are refreshed every 10 iterations. endTime, not time, is the moment
        // solved at.
        jacobianInterval = 10;
        // run Newton method solution
        return super.solve(endTime, vars, ders, progressMessages, rtol, atol);
    }

    /**
     * Returns user-friendly name of the solver
     *
     * @return name of the solver
     */
    @Override
    public final String getName() {
        return "Fast_Newton";
    }

}

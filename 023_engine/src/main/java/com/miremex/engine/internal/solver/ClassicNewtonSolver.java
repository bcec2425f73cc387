package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * This class is a classic solver for systems of nonlinear equations using Newton's method.
 */
public final class ClassicNewtonSolver extends NewtonSolver {
    private static final long serialVersionUID = 7353994801646471142L;

    public ClassicNewtonSolver(SDIntegrationManager sdManager, int numberOfParameters, int dimension) {
        super(sdManager, numberOfParameters, dimension);
    }

    /**
     * Newton's method implementation which recalculates the Jacobian on every iteration.
     *
     * @return the status code. 0 or 1 indicates that the calculation was successful.
     */
    @Override
    public final int integrate(double time, double endTime, double[] vars, double[] ders, int restart, int progressMessages, double rtol, double atol) {
        // mark, that jacobian matrix was not calculated for current iteration by assigning 0 value
        jacobianReady = 0;
        // A fresh Jacobian is built before every iteration, each costing dimension + 1 FEX calls.
        convergenceMode = 1;
        // getName is inherited, so this solver reports "Classic_Newton". endTime is the moment
        // solved at.
        jacobianInterval = 1;
        //	run Newton method solution
        return super.solve(endTime, vars, ders, progressMessages, rtol, atol);
    }

}

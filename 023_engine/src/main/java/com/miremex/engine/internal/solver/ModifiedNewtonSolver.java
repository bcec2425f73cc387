package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * This class is a modified solver for systems of nonlinear equations using Newton's method.
 */
public final class ModifiedNewtonSolver extends NewtonSolver {
    private static final long serialVersionUID = 4323061706245662646L;

    public ModifiedNewtonSolver(SDIntegrationManager sdManager, int numberOfParameters, int dimension) {
        super(sdManager, numberOfParameters, dimension);
    }

    /**
     * Newton's method implementation which recalculates the Jacobian every 5 iterations.
     *
     * @return the status code. 0 or 1 indicates that the calculation was successful.
     */
    @Override
    public final int integrate(double time, double endTime, double[] vars, double[] ders, int restart, int progressMessages, double rtol, double atol) {
        // mark, that jacobian matrix was not calculated for current iteration by assigning 0 value
        jacobianReady = 0;
        // The Jacobian is rebuilt on every call whatever restart is.
        convergenceMode = 1;
        // After that it is refreshed every 5 iterations. endTime, not time, is the moment at which
        // the system is solved.
        jacobianInterval = 5;
        //	run Newton method solution
        return super.solve(endTime, vars, ders, progressMessages, rtol, atol);
    }

    /**
     * Returns user-friendly name of the solver
     *
     * @return name of the solver
     */
    @Override
    public final String getName() {
        return "Modified_Newton";
    }

}

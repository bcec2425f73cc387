package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

import java.io.Serializable;

/**
 * This abstract class defines methods and members to be used in derived classes
 * <p/>
 * Also contains numeric constants.
 */

public abstract class AbstractSolver implements Serializable {
    // definition of the serialVersionUID verification value
    private static final long serialVersionUID = 4526156745979867511L;

    // simulation time on which calculation takes place
    public double time = 0.0;

    // precalculated machine precision
    public static final double EPSILON = MachineConstants.epsilon;
    // IER code of successful completion, interrupted by SOLOUT
    private static int IER_INTERRUPTED = 1;
    // IER code of successful completion
    private static int IER_SUCCESS = 0;
    // IER code of predicate error
    private static int IER_PREDICATE_ERROR = 25;
    // IER code of formula error
    private static int IER_FORMULA_ERROR = 23;
    // IER code of equation error
    private static int IER_EQUATION_ERROR = 22;
    // IER code of successful completion, interrupted by SOLOUT
    private static int IER_SOLOUT_INTERRUPT = 1;
    // IER code of successful completion
    private static int IER_OK = 0;
    // IER code of inconsistent input
    private static int IER_INCONSISTENT = -1;
    // IER code of the number of calculated right-hand side functions > NMAX
    private static int IER_NMAX_EXCEEDED = -2;
    private static int IER_STEP_LIMIT = -3;
    private static int IER_UNDERFLOW = -4;
    // IER code of a numerically singular matrix
    private static int IER_SINGULAR_MATRIX = -5;
    // IER code of too slow convergence
    private static int IER_SLOW_CONVERGENCE = -6;
    // IER code of a too small tolerance
    private static int IER_TOLERANCE_TOO_HIGH = -7;
    // IER code of the exception occurred during simulation
    private static int IER_EXCEPTION = -8;

    /**
     * Supplies the FEX and SOLOUT callbacks. In the solvers here, any nonzero code they return
     * ends the run and becomes the status.
     */
    protected SDIntegrationManager sdManager = null;    // Solver Integration Manager

    public AbstractSolver(SDIntegrationManager sdManager) {
        this.sdManager = sdManager;
    }

    /**
     * Runs the solver. The default implementation does nothing.
     *
     * @return the status code, 0 by default
     */
    public int integrate(double time, double endTime, double[] vars, double[] ders, int restart, int progressMessages, double rtol, double atol) {
        // The default run leaves vars and ders untouched and reports success.
        return 0;
    }

    /**
     * Returns user-friendly name of the solver
     *
     * @return name of the solver
     */
    public abstract String getName();

    /**
     * Turns a code returned by integrate into text. Each subclass keeps its own table, and codes
     * it doesn't list fall to a generic message.
     */
    public abstract String getStatusMessage(int retval);

    private static double getDefaultTolerance() {
        return MachineConstants.epsilon;
    }

}

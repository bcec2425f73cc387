package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * This is a classic implementation of the Fourth-order Runge-Kutta solver
 */
public final class RungeKutta4Solver extends AbstractSolver {
    private static final long serialVersionUID = -358650229454060713L;
    private boolean running = false;
    private double stepSize = 0.0;
    private int dimension = 0;

    private double[] fValues = null;    // derivative values returned by FEX()

    private double[] fScratch = null;       // additional buffer passed to FEX()
    private String errorMessage = "";

    // class holding the functional values during the RK4 steps for one equation
    final class Stage {
     Stage() {
            y0 = 0.0;
            k1 = 0.0;
            k2 = 0.0;
            k3 = 0.0;
        }

        /**
         * Per equation: the value at the step start and the first three increments. The fourth
         * increment is folded in directly at the final stage.
         */
        double y0 = 0.0;
        double k1 = 0.0;
        double k2 = 0.0;
        double k3 = 0.0;
    }

    private Stage[] stages = null;

    /**
     * Argument order: dimension comes before numberOfParameters, the reverse of the Newton
     * solvers.
     */
    public RungeKutta4Solver(SDIntegrationManager sdManager, int dimension, int numberOfParameters, double deltaTime) {
        super(sdManager);

        this.dimension = dimension;
        this.stepSize = deltaTime;

        if (this.dimension > 0) {
            fValues = new double[dimension];
            stages = new Stage[dimension];
        }
        // Runs zero times when dimension <= 0, so the null stages array is never touched;
        // integrate then returns -1.
        for (int i = 0; i < this.dimension; i++) {
            stages[i] = new Stage();
        }
        if (numberOfParameters > 0) {
            fScratch = new double[numberOfParameters];
        }
    }

    /**
     * Runge-Kutta 4 method to solve the system of ODEs from the given start time up to the end time.
     *
     * @param time             start moment of time
     * @param endTime          finishing moment of time
     * @param vars             on input contain initial variables' values, on output - values of variables
     *                         on the finishing moment of time
     * @param ders             derivatives' values
     * @param restart          not used by this solver
     * @param progressMessages 1 to call SOLOUT() after each step
     * @param rtol             not used by this solver
     * @param atol             not used by this solver
     * @return the status code
     */
    @Override
    public final int integrate(double time, double endTime, double[] vars, double[] ders, int restart, int progressMessages, double rtol, double atol) {
        int retcode = 0;

        if (dimension <= 0) {
            return -1;
        }

        // initialize time
        this.time = time;
        // initialize internal variables
        running = true;
        try {
            // Loops until clampStep clears running. clampStep reads the current time, so it must
            // run before each step, and each step advances time by exactly the dt it returned.
            while (running) {
                // take one method step
                retcode = rk4Step(clampStep(endTime), vars, ders);

                if (retcode != 0) {
                    break;
                }

                // SOLOUT is called after every step when requested; a nonzero reply stops
                // integration and becomes the status.
                if (progressMessages == 1) {
                    retcode = sdManager.SOLOUT(this.time, vars, ders);
                }

                if (retcode != 0) {
                    break;
                }
            }

            return retcode;
        } catch (Exception e) {
            // Passed to the caller through unwrap(); all other exceptions become status -8.
            if (e instanceof WrappedRuntimeException) {
                throw ((WrappedRuntimeException) e).unwrap();
            }

            errorMessage = "EXCEPTION:  " + e.toString();

            return -8;
        }
    }

    // returns the next step size; clears the running flag on the last step
    private double clampStep(double targetTime) {
        double dt = 0.0;

        // Full steps are taken while more than one remains, then a final shorter one: stepSize
        // 0.1, time 0.95 and end 1.0 give dt 0.05 and stop. An end within EPSILON of the current
        // time gives dt 0, and that zero step still calls FEX and SOLOUT.
        if (targetTime > time + stepSize) {
            dt = stepSize;
        } else if (targetTime > time + EPSILON) {
            dt = targetTime - time;
            running = false;
        } else {
            dt = 0.0;
            running = false;
        }

        return dt;
    }

    private int rk4Step(double dt, double[] vars, double[] ders) {
        // copy initial values
        for (int i = 0; i < dimension; i++) {
            stages[i].y0 = vars[i];
        }

        int retcode = sdManager.FEX(time, vars, ders, fValues, fScratch);
        if (retcode != 0) return retcode;
        for (int i = 0; i < dimension; i++) {
            double k = dt * fValues[i];
            // vars is reused as the stage input, y0 + k1/2 here. On a FEX failure, vars and time
            // are left at the intermediate stage.
            vars[i] = stages[i].y0 + 0.5 * k;
            stages[i].k1 = k;
        }

        // Stages 2 and 3 are evaluated at the midpoint and stage 4 at the full step; time advances
        // in two halves.
        time += dt * 0.5;
        retcode = sdManager.FEX(time, vars, ders, fValues, fScratch);
        if (retcode != 0) return retcode;
        for (int i = 0; i < dimension; i++) {
            double k = dt * fValues[i];
            vars[i] = stages[i].y0 + 0.5 * k;
            stages[i].k2 = k;
        }

        retcode = sdManager.FEX(time, vars, ders, fValues, fScratch);
        if (retcode != 0) return retcode;
        for (int i = 0; i < dimension; i++) {
            double k = dt * fValues[i];
            vars[i] = stages[i].y0 + k;
            stages[i].k3 = k;
        }

        time += dt * 0.5;
        retcode = sdManager.FEX(time, vars, ders, fValues, fScratch);
        if (retcode != 0) return retcode;
        for (int i = 0; i < dimension; i++) {
            double k = dt * fValues[i];
            // y1 = y0 + (k1 + 2 k2 + 2 k3 + k4) / 6.
            vars[i] = stages[i].y0 + (stages[i].k1 + 2.0 * stages[i].k2 + 2.0 * stages[i].k3 + k) / 6.0;
        }

        return retcode;
    }

    /**
     * Returns user-friendly name of the solver
     *
     * @return name of the solver
     */
    @Override
    public final String getName() {
        return "RK4";
    }

    @Override
    public final String getStatusMessage(int retcode) {
        switch (retcode) {
            case 0:
                return "COMPUTATION SUCCESSFUL";
            case 1:
                return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT";
            case -1:
                return "Input is not consistent";
            case -8:
                return this.errorMessage;
            case 22:
                return "Error in equations";
            case 23:
                return "Error in formulas";
            case 25:
                return "Error in predicates";
            default:
                return "IER = " + retcode + ":  Something wrong";
        }
    }


    /**
     * Sets the step size of the solver
     */
    public final void setStepSize(double step) {
        // Takes effect from the next step.
        this.stepSize = step;
    }

}

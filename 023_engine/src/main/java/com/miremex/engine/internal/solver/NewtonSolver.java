package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;
import com.miremex.engine.internal.solver.MathUtils;

/**
 * This class is a solver for systems of nonlinear equations using Newton's method.
 */
public class NewtonSolver extends AbstractSolver {
    private static final long serialVersionUID = 9113902524041942045L;
    private int maxEvals = 100;    // maximum number of iterations, scaled by the dimension
    private double uround = MachineConstants.epsilon;    // EPSILON of your machine
    private int dimension = 0;    // the number of equations in the system
    private int spareCounter;

    /**
     * Passed to FEX on every call; stays null when numberOfParameters is 0.
     */
    private double[] params = null;
    private int functionEvals = 0;    // function evaluation count
    private int jacobianEvals = 0;    // jacobian evaluation count
    private int iterations = 0;    // iteration count
    // settings assigned by the concrete solvers
    protected int jacobianReady = 0; // 0 if the Jacobian has to be computed before iterating
    protected int convergenceMode = 1;  // 1 - test on the norm of the Newton step, otherwise componentwise test
    protected int jacobianInterval = 1;  // determines the interval between the Jacobian recalculations
    private double fNew[] = null;            // function values, overwritten by the Newton step
    private double fOld[] = null;            // function values at the unperturbed point
    /**
     * After computeJacobian returns, this holds the LU factors rather than the raw Jacobian.
     * estimateConditionNumber factors it in place, and luSolve reads those factors together with
     * pivots.
     */
    private double jacobian[][] = null;   // to store jacobian matrix entries
    private int pivots[] = null;             // permutation vector (reordering) for Jacobian matrix
    private String errorMessage = "";

    public NewtonSolver(SDIntegrationManager sdManager, int numberOfParameters, int dimension) {
        super(sdManager);

        this.dimension = dimension;
        if (this.dimension > 0) {
            this.fNew = new double[dimension];
            this.fOld = new double[dimension];
            this.jacobian = new double[dimension][dimension];
            this.pivots = new int[dimension];
            // The iteration cap grows with the system size, e.g. 3 equations allow 300 iterations.
            this.maxEvals *= this.dimension;
        }

        if (numberOfParameters > 0) {
            params = new double[numberOfParameters];
        }

    }

    /**
     * Newton's method implementation
     *
     * @return the status code. 0 or 1 indicates that the calculation was successful.
     */
    protected final int solve(double time, double[] vars, double[] ders, int progressMessages, double rtol, double atol) {
        int retcode = 0;

        // A system with no equations is rejected as inconsistent input, since none of the work
        // arrays were allocated.
        if (dimension <= 0) {
            return -1;
        }

        // The unknowns being solved for are in ders; vars and time are only passed through to FEX.
        this.time = time;
        try {
            // run the Newton iterations
            retcode = newtonIterate(this.time, vars, ders, rtol, atol);

            // SOLOUT runs only after a successful solve, and its return value becomes the result.
            if (retcode == 0 && progressMessages == 1) {
                retcode = sdManager.SOLOUT(this.time, vars, ders);
            }

        } catch (Exception e) {
            // Exceptions of this type reach the caller through unwrap() instead of becoming status
            // -8. All others are reported as -8, with their text kept for getStatusMessage.
            if (e instanceof WrappedRuntimeException) {
                throw ((WrappedRuntimeException) e).unwrap();
            }

            System.err.println("Exception: " + e);
            errorMessage = "EXCEPTION:  " + e.toString();
            retcode = -8;
        }
        return retcode;
    }

    /**
     * Returns user-friendly name of the solver
     *
     * @return name of the solver
     */
    @Override
    public String getName() {
        return "Classic_Newton";
    }

    /**
     * Any nonzero code returned by FEX is passed through unchanged, so unlisted codes end up in
     * the default branch. The -2 text shows maxEvals after scaling by the dimension.
     */
    @Override
    public final String getStatusMessage(int retcode) {
        switch (retcode) {
            case 0:
                return "COMPUTATION SUCCESSFUL";
            case 1:
                return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT";
            case -1:
                return "Input is not consistent";
            case -2:
                return "The number of calculated right-hand side function greater then NMAX = " + maxEvals;
            case -5:
                return "Matrix of solved linear system is numerically singular";
            case -6:
                return "The convergence is too slow";
            case -7:
                return "Requested tolerance is raised too high";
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
     * Newton's method
     * Function for finding a zero of a system of n non-linear equations
     */
    private int newtonIterate(double time, double[] vars, double[] ders, double rtol, double atol) {
        // The counters restart on every call, while the Jacobian factors may be kept from an
        // earlier call.
        functionEvals = 0;
        jacobianEvals = 0;
        iterations = 0;

        double scale, factor, factorOld = 1;
        // number of consecutive iterations without contraction
        int towards_sol = 0;
        // number of slowly contracting iterations since the last Jacobian update
        int slowSteps = 0;
        // number of iterations since the last Jacobian update
        int stepsSinceJacobian = 0;

        int retcode;

        //test, if we need the Jacobian
        if (jacobianReady == 0) {
            // On success this leaves LU factors in jacobian and pivots. A near-singular estimate
            // ends the solve with -5.
            retcode = computeJacobian(time, vars, ders);
            if (retcode != 0) {
                return retcode;
            }
            jacobianReady = 1;
            jacobianEvals++;
            // One base evaluation plus one per perturbed column, e.g. 4 equations cost 5 FEX
            // calls.
            functionEvals += dimension + 1;
        }

        // Main work cycle
        do {
            // stepsSinceJacobian starts at 0, so with a positive interval the first pass reuses
            // the current factors. Later passes refresh them every jacobianInterval iterations.
            if (stepsSinceJacobian == jacobianInterval) {
                stepsSinceJacobian = 0;

                retcode = computeJacobian(time, vars, ders);
                if (retcode != 0) {
                    return retcode;
                }
                jacobianEvals++;
                functionEvals += dimension + 1;
                // The slow-step count applies only to the current Jacobian.
                slowSteps = 0;
                System.arraycopy(fOld, 0, fNew, 0, dimension);
                luSolve(jacobian, dimension, pivots, fNew, 0);
            } else {
                retcode = sdManager.FEX(time, vars, ders, params, fNew);
                if (retcode != 0) {
                    return retcode;
                }
                functionEvals++;

                // After this call fNew holds the Newton correction J^-1 F, not function values.
                luSolve(jacobian, dimension, pivots, fNew, 0);
            }
            stepsSinceJacobian++;
            iterations++;

            for (int i = 0; i < dimension; i++) {
                // Newton update x := x - J^-1 F, applied to the unknowns in ders.
                ders[i] = ders[i] - fNew[i];
            }

            if (convergenceMode == 1) { // mode - errors

                // decrement and test convergence criterion
                scale = euclideanNorm(dimension, fNew);
                // Mixed tolerance on the step norm, e.g. rtol 1e-3, atol 1e-6 and |x| = 10 give
                // 0.010001.
                double precison = rtol * euclideanNorm(dimension, ders) + atol;

                // tolerance too small to converge
                if (precison < uround) {
                    // If the tolerance itself lies below the unit roundoff, no step can pass the
                    // test, so the solve stops with -7.
                    return -7;
                }

                if (scale <= precison) {
                    return 0;
                }

                // convergence rate oscillating or too slow
                factor = scale;
                // factor ends up as (current step norm / previous step norm) squared; on the first
                // iteration the previous norm counts as 1. E.g. norms 0.1 then 0.05 give 0.25.
                double omega = scale / (factorOld * factorOld);
                factorOld = factor;
                factor = omega * scale;

                // A step no smaller than the previous one counts as non-contracting. Three in a
                // row end the solve with -8 and "No convergence".
                if (factor >= 1.0) {
                    towards_sol++;
                } else {
                    towards_sol = 0;
                }

                if (towards_sol >= 3) {
                    errorMessage = "No convergence";
                    return -8;
                }

                // Steps that shrink by less than about 2.5% (factor in [0.95, 1)) are counted.
                // Three of them before the next Jacobian refresh give -6.
                if (factor >= 0.95 && factor < 1.0) {
                    slowSteps++;
                }
                if (slowSteps >= 3) {
                    return -6;
                }

            } else { // mode - functions values

                // Componentwise test: converged only when every |delta_i| <= rtol*|x_i| + atol.
                // This branch has no divergence or slow-rate check, so only maxEvals bounds it.
                int save_mode_flag = 1;
                int i = 0;

                double sol_norm = euclideanNorm(dimension, ders);
                double ftol = atol;
                double eps = rtol * sol_norm;

                // Only the larger of the two tolerances is checked against the roundoff here.
                scale = Math.max(eps, ftol);

                // tolerance too small to converge
                if (scale < uround) {
                    return -7;
                }

                while ((i < dimension) && (save_mode_flag != 0)) {
                    double aeps = rtol * Math.abs(ders[i]);
                    if (Math.abs(fNew[i]) > aeps + ftol) {
                        save_mode_flag = 0;
                    }
                    i++;
                }

                if (save_mode_flag != 0) {
                    return 0;
                }
            }

        } while (iterations <= maxEvals);
        // The loop test follows the increment, so maxEvals + 1 iterations run before -2, e.g. 301
        // for a cap of 300.
        return -2;
    }

    /**
     * Compute split-differences approximation Jacobian
     */
    private int computeJacobian(double time, double[] vars, double[] ders) {
        // fOld is the unperturbed residual that every column difference is taken against.
        int retcode = sdManager.FEX(time, vars, ders, params, fOld);
        if (retcode != 0) {
            return retcode;
        }

        for (int i = 0; i < dimension; i++) {
            double xsave = ders[i];
            // Forward-difference step sqrt(u * max(1e-5, |x|)); the floor keeps the step nonzero
            // at x = 0. With u = 1e-16 and |x| = 1 the step is 1e-8.
            double weight = Math.sqrt(uround * Math.max(1e-05, Math.abs(xsave)));
            ders[i] = xsave + weight;
            retcode = sdManager.FEX(time, vars, ders, params, fNew);
            if (retcode != 0) {
                return retcode;
            }

            for (int j = 0; j < dimension; j++) {
                jacobian[j][i] = (fNew[j] - fOld[j]) / weight;
            }
            // Restores the unknown so that the next column is perturbed alone.
            ders[i] = xsave;
        }

        // Checking the Jacobian matrix for singularity
        double jac_norm = estimateConditionNumber(jacobian, dimension, dimension, pivots);

        // The estimate factors jacobian in place and returns a reciprocal condition number. A
        // value lost in rounding against 1.0 marks the matrix as numerically singular.
        if (jac_norm + 1.0 == 1.0) {
            retcode = -5;
        }

        return retcode;
    }

    /**
     * Estimates the condition number using LINPACK method
     */
    private double estimateConditionNumber(double[][] a, int lda, int n, int[] iPvt) {
        double[] z = new double[n];

        int i, j, k, kb, kp1, l;
        double ek, t, wk, wkm, sm, s, aNorm = 0.0;

        // compute 1-norm of a and get LU decomposition
        for (j = 0; j < n; j++) {
            // The 1-norm (largest column sum) must be taken before luDecompose overwrites a.
            t = 0.0;
            for (i = 0; i < n; i++) {
                t = t + Math.abs(a[i][j]);
            }
            aNorm = Math.max(aNorm, t);
        }

        // LU matrix decomposition
        luDecompose(a, n, iPvt);

        // estimate dgecon()
        ek = 1.0;
        for (j = 0; j < n; j++) {
            z[j] = 0.0;
        }

        for (k = 0; k < n; k++) {
            if (z[k] != 0.0) {
                ek = MathUtils.copySign(ek, -z[k]);
            }

            // z is rescaled whenever an entry would exceed the pivot, keeping the estimate from
            // overflowing; ek carries the accumulated scale.
            if (Math.abs(ek - z[k]) > Math.abs(a[k][k])) {
                s = Math.abs(a[k][k]) / Math.abs(ek - z[k]);
                for (i = 0; i < n; i++) {
                    z[i] = s * z[i];
                }
                ek = s * ek;

            }
            wk = ek - z[k];
            wkm = -ek - z[k];
            double s1 = Math.abs(wk);
            double s2 = Math.abs(wkm);
            // A zero pivot is treated as 1 so the estimate can continue.
            if (a[k][k] != 0.0) {
                wk = wk / a[k][k];
                wkm = wkm / a[k][k];
            } else {
                wk = 1.0;
                wkm = 1.0;
            }
            kp1 = k + 1;
            for (j = kp1; j < n; j++) {
                s2 += Math.abs(z[j] + wkm * a[k][j]);
                z[j] += wk * a[k][j];
                s1 += Math.abs(z[j]);
            }
            // Keeps whichever sign choice for wk makes z grow more, so the estimate follows the
            // worst case.
            if (s1 < s2) {
                t = wkm - wk;
                wk = wkm;
                for (i = kp1; i < n; i++) {
                    z[i] += t * a[k][i];
                }
            }
            z[k] = wk;
        }

        sm = 0.0;
        for (i = 0; i < n; i++) {
            sm = sm + Math.abs(z[i]);
        }
        ek = 1.0 / sm;
        for (i = 0; i < n; i++) {
            z[i] = ek * z[i];
        }

        // solve trans(l)*y = z
        for (k = n - 1; k >= 0; k--) {
            if (k < n - 1) {
                t = 0.0;
                for (i = k + 1; i < n; i++) {
                    t = t + a[i][k] * z[i];
                }
                z[k] = z[k] + t;
            }
            if (Math.abs(z[k]) > 1.0) {
                s = 1.0 / Math.abs(z[k]);
                for (i = 0; i < n; i++) {
                    z[i] = s * z[i];
                }
            }
            l = iPvt[k];
            t = z[l];
            z[l] = z[k];
            z[k] = t;
        }
        sm = 0.0;
        for (i = 0; i < n; i++) {
            sm = sm + Math.abs(z[i]);
        }

        s = 1.0 / sm;

        for (i = 0; i < n; i++) {
            z[i] = s * z[i];
        }

        // solve l*v = y
        ek = 1.0;
        for (k = 0; k < n; k++) {
            l = iPvt[k];
            t = z[l];
            z[l] = z[k];
            z[k] = t;
            kp1 = k + 1;
            if (k < n - 1) {
                for (i = kp1; i < n; i++) {
                    z[i] = z[i] + t * a[i][k];
                }
            }
            if (Math.abs(z[k]) > 1.0) {
                s = 1.0 / Math.abs(z[k]);
                for (i = 0; i < n; i++) {
                    z[i] = s * z[i];
                }
                ek = s * ek;
            }
        }
        s = 0.0;
        for (i = 0; i < n; i++) {
            s = s + Math.abs(z[i]);
        }

        s = 1.0 / s;

        for (i = 0; i < n; i++) {
            z[i] = s * z[i];
        }
        ek = s * ek;

        // solve system u*z = v
        for (kb = 1; kb <= n; kb++) {
            k = n - kb;
            if (Math.abs(z[k]) > Math.abs(a[k][k])) {
                s = Math.abs(a[k][k]) / Math.abs(z[k]);
                for (i = 0; i < n; i++) {
                    z[i] = s * z[i];
                }
                ek = s * ek;
            }
            if (a[k][k] != 0.0) {
                z[k] = z[k] / a[k][k];
            } else {
                z[k] = 1.0;
            }
            t = -z[k];
            for (i = 0; i < k - 1; i++) {
                z[i] = z[i] + t * a[i][k];
            }
        }

        sm = 0.0;
        for (i = 0; i < n; i++) {
            sm = sm + Math.abs(z[i]);
        }
        s = 1.0 / sm;
        for (i = 0; i < n; i++) {
            z[i] = s * z[i];
        }
        ek = ek * s;

        // A zero matrix yields 0, which the caller treats as singular.
        if (aNorm != 0.0) {
            return ek / aNorm;
        } else {
            return 0.0;
        }
    }

    /**
     * Decompose a given n x n matrix using Gauss elimination method
     * with partial pivoting.
     *
     * @return -1 if no zero pivot was met, otherwise the index of the last zero pivot
     */
    private static int luDecompose(double[][] a, int n, int[] iPvt) {
        int i, j, k, ierr, l, num;
        double t;

        ierr = -1;
        for (k = 0; k < n - 1; k++) {
            // find l = pivot index
            l = 0;
            t = Math.abs(a[k][k]);
            for (i = 1; i < n - k; i++) {
                if (Math.abs(a[k + i][k]) > t) {
                    l = i;
                    t = Math.abs(a[k + i][k]);
                }
            }
            l = l + k;
            // Row k is swapped with row iPvt[k]; luSolve replays the same swaps on the right-hand
            // side.
            iPvt[k] = l;
            // A zero pivot leaves the column as is and only records k in ierr.
            if (a[l][k] == 0.0) {
                // zero pivot implies this column already triangularized
                ierr = k;
            } else {
                // interchange if necessary
                if (l != k) {
                    t = a[l][k];
                    a[l][k] = a[k][k];
                    a[k][k] = t;
                }
                // compute multipliers
                t = -1.0 / a[k][k];
                // Multipliers are stored negated below the diagonal, so elimination here and in
                // luSolve adds t * a instead of subtracting.
                for (i = 0; i < n - k - 1; i++) {
                    a[k + 1 + i][k] = t * a[k + 1 + i][k];
                }
                for (j = k + 1; j < n; j++) {
                    t = a[l][j];
                    if (l != k) {
                        a[l][j] = a[k][j];
                        a[k][j] = t;
                    }
                    for (i = 0; i < n - k - 1; i++) {
                        a[k + 1 + i][j] = t * a[k + 1 + i][k] + a[k + 1 + i][j];
                    }
                }
            }
        }
        num = n - 1;
        // The last row has no pivot choice. This write needs n >= 1.
        iPvt[num] = n - 1;
        if (a[n - 1][n - 1] == 0.0) {
            ierr = n - 1;
        }
        return ierr;
    }

    /**
     * Solve the system of equations A * X = F using the output of luDecompose.
     * Note: returns void, b - vector contains solution
     */
    private static void luSolve(double[][] a, int n, int[] iPvt, double[] b, int type) {
        int k, i, j, l;
        double t, s;

        // check for zero matrix order
        if (n <= 0) {
            return;
        }
        // forward elimination (solve l*y = b)
        for (k = 0; k < n - 1; k++) {
            // Replays the row swaps from luDecompose in the same order.
            l = iPvt[k];
            t = b[l];
            if (k != l) {
                b[l] = b[k];
                b[k] = t;
            }
            for (i = 0; i < n - k - 1; i++) {
                // Adds because the stored multipliers are already negated.
                b[k + 1 + i] = t * a[k + 1 + i][k] + b[k + 1 + i];
            }
        }
        // back solve using u (solve u*x = y)
        for (j = 0; j < n; j++) {
            k = n - j - 1;
            s = b[k] / a[k][k];
            b[k] = s;
            t = -s;
            for (i = 0; i < k; i++) {
                b[i] = t * a[i][k] + b[i];
            }
        }
    }

    /**
     * Returns the Euclidean norm of the first dim elements of the vector.
     *
     * @param dim    dimension of vector
     * @param vector array
     * @return Euclidean norm
     */
    private static double euclideanNorm(int dim, double[] vector) {
        double result;
        double sum = 0.0;

        for (int i = 0; i < dim; i++) {
            sum = sum + vector[i] * vector[i];

        }
        result = Math.sqrt(sum);
        return result;
    }
}

package com.miremex.engine;

import com.miremex.engine.internal.solver.AbstractSolver;
import com.miremex.engine.internal.solver.ClassicNewtonSolver;
import com.miremex.engine.internal.solver.EulerNtn;
import com.miremex.engine.internal.solver.FastNewtonSolver;
import com.miremex.engine.internal.solver.ModifiedNewtonSolver;
import com.miremex.engine.internal.solver.PlainEulerNtn;
import com.miremex.engine.internal.solver.RK45NewtonSolver;
import com.miremex.engine.internal.solver.RungeKutta4Solver;
import com.miremex.engine.internal.solver.WrappedRuntimeException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that manages the solution of differential equations in hierarchical Agent
 */
@MireMexInternalCodegenAPI
public class SDIntegrationManager implements Serializable {

    private static final long serialVersionUID = -6383766105373732014L;

    private int               odeCount          = 0;

    /**
     * count of algebraic variables
     */
    private int               naeCount          = 0;

    /**
     * Stays -1 until the first doStep sets it to the step start.
     */
    private double            currentTime       = -1;

    /**
     * tolerance to measure error of estimated y (internal, for adaptive)
     */
    private double            absTolerance      = 1e-6;

    /**
     * tolerance to measure error of estimated y (internal, for adaptive)
     */
    private double            relTolerance      = 1e-6;

    private double            stepTolerance     = 0.001;

    /**
     * vector of differential variables
     */
    private double[]          phaseVector       = null;

    private double[]          savedPhaseVector  = null;

    /**
     * vector of algebraic variables
     */
    private double[]          algebraicVector   = null;

    private double[]          savedAlgebraicVector  = null;

    /**
     * current step state: used by solver
     */
    private int               stepState         = 1;

    /**
     * current step number: used by solver
     */
    private int               stepIndex         = 1;

    private transient Agent   agent;

    /**
     * signals that we should assign initial conditions for a phase vector instead of formula list
     */
    private boolean           initialConditionsMode;

    //solver stuff
    private Map<Object, AbstractSolver>	solverCache = new HashMap<Object, AbstractSolver>();

    private AbstractSolver solver = null;

    /**
     * The -1 sentinel never matches a solver type key, so the first selection always takes the
     * lookup path. The comparison in selectSolver is by reference, which works for enum keys.
     */
    private Object currentSolverId = -1;


    /**
     * @param odeCount given number of differential equations
     * @param naeCount given number of algebraic equations
     * @param daeCount given number of differential algebraic equations
     */
    @MireMexInternalCodegenAPI
    public SDIntegrationManager(int odeCount, int naeCount, int daeCount) {
        // Vectors are allocated only for positive counts and stay null otherwise. The copy loops
        // in doStep then run zero times.
        this.odeCount = odeCount;
        this.naeCount = naeCount;
        if (odeCount > 0) {
            phaseVector = new double[odeCount];
            savedPhaseVector = new double[odeCount];
        }
        if (naeCount > 0) {
            algebraicVector = new double[naeCount];
            savedAlgebraicVector = new double[naeCount];
        }
    }

	/**
	 * Select proper solver instance from cache, or create new instance. 
	 * After this method completes, {@link #solver} field is set with the reference to the solver instance.
	 * @param engine - {@link Engine} instance that performs simulation process.
	 */
	private void selectSolver(Engine engine){
		Object sk = null;
		// Only differential equations use the ODE solver, only algebraic use the NAE solver, and
		// both use the DAE solver. With none, there is no solver.
		if(odeCount > 0 && naeCount == 0){
			sk = engine.getSolverODE();
		}
		else if(odeCount == 0 && naeCount > 0){
			sk = engine.getSolverNAE();
		}
		else if(odeCount == 0 && naeCount == 0){
			sk = null;
		}
		else{
			sk = engine.getSolverDAE();
		}

		if(sk != null){
			// The same key as last time keeps the current instance, skipping the cache lookup.
			if(sk == currentSolverId){
				return;
			}
			// One instance per key lives as long as this manager, so switching back reuses it. The
			// step tolerance passed at creation is the one current at that time.
			AbstractSolver newSolver = solverCache.get(sk);
			if(newSolver == null){
				newSolver = createSolver(sk);
				solverCache.put(sk, newSolver);
			}
			solver = newSolver;
			currentSolverId = sk;
		}
		else{
			solver = null;
			currentSolverId = -1;
		}
	}
	
	/**
	 * Create solver instance according to solver id
	 * @param solverId - {@link Engine.SolverODEType} or {@link Engine.SolverNAEType} or {@link Engine.SolverDAEType}
	 */
	private AbstractSolver createSolver(final Object solverId){
		if(solverId instanceof Engine.SolverODEType){
			switch((Engine.SolverODEType)solverId){
			case SOLVER_ODE_EULER: return new PlainEulerNtn(this, odeCount, naeCount, stepTolerance);
			case SOLVER_ODE_RK4: return new RungeKutta4Solver(this, odeCount, naeCount, stepTolerance);
			default:
			}
		}
		else if(solverId instanceof Engine.SolverNAEType){
			switch((Engine.SolverNAEType)solverId){
			case SOLVER_NAE_CLASSIC_NEWTON : return new ClassicNewtonSolver(this, odeCount, naeCount);
			case SOLVER_NAE_FAST_NEWTON : return new FastNewtonSolver(this, odeCount, naeCount);
			case SOLVER_NAE_MODIFIED_NEWTON: return  new ModifiedNewtonSolver(this, odeCount, naeCount);
			default:
			}
		}
		else if(solverId instanceof Engine.SolverDAEType){
			switch((Engine.SolverDAEType)solverId){
			case SOLVER_DAE_RK45_NEWTON:return new RK45NewtonSolver(this, odeCount, naeCount);
			case SOLVER_DAE_EULER_NEWTON: return new EulerNtn(this, odeCount, naeCount, stepTolerance);
			default:
			}
		}
		// An unhandled enum constant yields null, which is cached, so doStep only executes
		// formulas.
		return null;
	}

    /**
     * Solver methods
     */

    @MireMexInternalAPI
    public int FEX(double x, double[] phase_vector, double[] phase_vector2, double[] y, double[] phase_vector3) {
        try {
            // In initial-conditions mode only phase_vector2 and phase_vector3 are used;
            // phase_vector and y are ignored.
            if (this.initialConditionsMode) {
                this.agent.putPhaseVectorForInitialConditions_xjal(phase_vector2, 0);
                this.agent.assignInitialConditions_xjal();
                this.agent.getRightPartForInitialConditions_xjal(phase_vector3, 0);
            } else {
                this.agent.putPhaseVector_xjal(phase_vector, 0, phase_vector2, 0);
                this.agent.formulasExecute_xjal();
                this.agent.getRightPart_xjal(y, 0, phase_vector3, 0);
            }
            return 0;
        } catch (RuntimeException e) {
            // Runtime errors from agent code reach the solver as SolverException.
            throw new WrappedRuntimeException(e);
        }
    }

    @MireMexInternalAPI
    public int SOLOUT(double xFrom, double[] y, double[] phase_vector) {
        // Always returns 1, whatever the arguments.
        return 1;
    }

    /**
     * Method that actually integrates equations in some interval [x0, x1]
     * @param agent given agent that is performed
     * @param x0 starting time
     * @param x1 ending time
     * @param initialConditionsMode whether initial conditions are assigned instead of executing formulas
     * @return status of step
     */
    @MireMexInternalCodegenAPI
    public synchronized int doStep(Agent agent, double x0, double x1, boolean initialConditionsMode) {
        // Synchronized because the agent field, vectors and solver are shared per instance for the
        // whole step.
        this.currentTime = x0;

        //get current engine and set values of tolerances, propagate it;
        Engine engine = agent.getEngine();
        // Tolerances are reread from the engine on every step, so engine changes apply from the
        // next step.
        absTolerance = engine.getATOL();
        relTolerance = engine.getRTOL();
        stepTolerance = engine.getHTOL();

        //update solver selection
        selectSolver(engine);
        // Cached solvers keep the tolerance from their creation, so the current one is pushed
        // again.
        if (solver instanceof RungeKutta4Solver) {
            RungeKutta4Solver rk4 = (RungeKutta4Solver) solver;
            rk4.setStepSize(stepTolerance);
        }

        if (solver instanceof EulerNtn) {
            EulerNtn ee = (EulerNtn) solver;
            ee.setStepSize(stepTolerance);
        }

        // The agent is held only during this call. The finally block clears it even on failure,
        // and it is never serialized.
        this.agent = agent;

        try {
			if (solver == null) {
				// With no equations, formulas run once and nothing is integrated.
				agent.formulasExecute_xjal();
				return 0;
			}
	
	        this.initialConditionsMode = initialConditionsMode;
	        if (initialConditionsMode) {
	            agent.getPhaseVectorForInitialConditions_xjal(algebraicVector, 0);
	        } else {
	            agent.getPhaseVector_xjal(phaseVector, 0, algebraicVector, 0);
	        }
	
	        //use saved for step start
	        //at first just copy all array
	        for (int i = 0; i < odeCount; i++) {
	            // The step-start values are kept in the saved arrays before the solver overwrites
	            // the working vectors.
	            savedPhaseVector[i] = phaseVector[i];
	        }
	        for (int i = 0; i < naeCount; i++) {
	            savedAlgebraicVector[i] = algebraicVector[i];
	        }
	        solver.time = currentTime;
	        stepState = 1;
	        stepIndex = 1;
	        // stepState and stepIndex are passed as ints by value, so the solver cannot change
	        // these fields.
	        solver.integrate(currentTime, x1, phaseVector, algebraicVector, stepState, stepIndex, relTolerance, absTolerance);
	
	        // In initial-conditions mode the solved values are put back before
	        // assignInitialConditions_xjal runs.
	        if (initialConditionsMode) {
	            agent.putPhaseVectorForInitialConditions_xjal(algebraicVector, 0);
	            agent.assignInitialConditions_xjal();
	        } else {
	            agent.putPhaseVector_xjal(phaseVector, 0, algebraicVector, 0);
	        }
	        // Reset only on success; if solve throws, stepState stays 1.
	        stepState = 0;
	
	        return 0;
        } 
        finally {
        	this.agent = null;
        }
    }
}

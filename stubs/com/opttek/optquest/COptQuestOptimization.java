/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A simple stochastic search over bounded continuous and discrete variables: the suggested
 * solutions first, then points drawn around the best solution found so far (Gaussian steps whose
 * size grows after an improvement and shrinks otherwise, and now and then a uniform draw over the
 * whole box), skipping points that break a constraint or were tried before. Each point is handed to
 * {@link #Evaluate(COptQuestSolution)} once per replication; {@link #MonitorStatus(COptQuestSolution)}
 * follows each replication. With SetEvaluate(n > 1), up to n points are out at once and the
 * subclass reports each finished one through {@link #EvaluateComplete(COptQuestSolution)}. The
 * search stops after the maximum number of iterations (unless the stop is user-controlled), after
 * StopOptimization, when no new point is found, or, with auto stop, after
 * {@value #AUTO_STOP_CYCLES} iterations without improvement.
 * <p>
 * The stand-in has no licensing of its own: the number given to the second constructor is kept
 * and not checked.
 */
public class COptQuestOptimization {

	static final int AUTO_STOP_CYCLES = 100;
	private static final int TRIES = 1000;
	private static final double[] Z = { 1.2816, 1.6449, 1.9600, 2.3263, 2.5758, 3.2905 };

	final Set<COptQuestVariable> variables = new LinkedHashSet<>();
	final Set<COptQuestConstraint> constraints = new LinkedHashSet<>();
	final Set<COptQuestStringConstraint> stringConstraints = new LinkedHashSet<>();
	final Set<COptQuestRequirement> requirements = new LinkedHashSet<>();
	private COptQuestUserControlledObjective objective;
	private final ArrayDeque<COptQuestSolution> suggested = new ArrayDeque<>();

	private int maximumIterations = 100;
	private boolean useReplications;
	private int minimumReplications = 1;
	private int maximumReplications = 1;
	private boolean autoStop;
	private boolean userControlledStop;
	private boolean rejectNonLinear;
	private int evaluateCount = 1;
	final int key;

	private final List<COptQuestSolution> completed = new ArrayList<>();
	private final ArrayDeque<COptQuestSolution> requeued = new ArrayDeque<>();
	private final Set<List<Double>> tried = new HashSet<>();
	private int generated;
	private int inFlight;
	private int sinceImprovement;
	private double stepScale;
	private Random random;
	private volatile boolean stopped;

	public COptQuestOptimization() {
		this(0);
	}

	public COptQuestOptimization(int key) {
		this.key = key;
		SearchRestart();
	}

	public void AddVariable(COptQuestVariable variable) {
		variables.add(variable);
	}

	public void AddConstraint(COptQuestConstraint constraint) {
		constraints.add(constraint);
	}

	public void AddConstraint(COptQuestStringConstraint constraint) {
		stringConstraints.add(constraint);
	}

	public void AddRequirement(COptQuestRequirement requirement) {
		requirements.add(requirement);
	}

	public void AddObjective(COptQuestUserControlledObjective objective) {
		this.objective = objective;
	}

	public COptQuestSolution CreateSolution() {
		return new COptQuestSolution(this);
	}

	/**
	 * The solution is evaluated before the search's own points; null adds nothing.
	 */
	public void AddSuggestedSolution(COptQuestSolution solution) {
		if (solution != null) {
			suggested.add(solution);
		}
	}

	public void SetMaximumIterations(int maximumIterations) {
		this.maximumIterations = maximumIterations;
	}

	public int GetMaximumIterations() {
		return maximumIterations;
	}

	public int GetNumberofCompletedIterations() {
		return completed.size();
	}

	public void SetUseReplications(boolean useReplications) {
		this.useReplications = useReplications;
	}

	public boolean GetUseReplications() {
		return useReplications;
	}

	public void SetMinimumReplications(int minimumReplications) {
		this.minimumReplications = Math.max(1, minimumReplications);
	}

	public void SetMaximumReplications(int maximumReplications) {
		this.maximumReplications = Math.max(1, maximumReplications);
	}

	public void SetAutoStop(boolean autoStop) {
		this.autoStop = autoStop;
	}

	public void SetUserControlledStop(boolean userControlledStop) {
		this.userControlledStop = userControlledStop;
	}

	public void SetRejectNonLinear(boolean rejectNonLinear) {
		this.rejectNonLinear = rejectNonLinear;
	}

	public void SetEvaluate(int count) {
		if (count < 1) {
			throw new COptQuestException(-1, "At least one solution must be evaluated at a time: " + count);
		}
		this.evaluateCount = count;
	}

	public void StopOptimization() {
		stopped = true;
	}

	/**
	 * The best solution: feasible before infeasible, then by the objective; null before any
	 * iteration is complete.
	 */
	public COptQuestSolution GetBestSolution() {
		return GetNthBestSolution(1);
	}

	/**
	 * @param n 1 for the best solution, 2 for the next, ...; null beyond the completed iterations
	 */
	public COptQuestSolution GetNthBestSolution(int n) {
		List<COptQuestSolution> ranked = new ArrayList<>(completed);
		ranked.sort(ranking());
		return n >= 1 && n <= ranked.size() ? ranked.get(n - 1) : null;
	}

	/**
	 * Ranks the completed solutions again (the evaluations may have changed their values).
	 */
	public void Recalculate() {
		completed.sort(ranking());
	}

	/**
	 * Forgets the points evaluated so far, so the next Optimize starts a new search.
	 */
	public void SearchRestart() {
		completed.clear();
		requeued.clear();
		tried.clear();
		generated = 0;
		inFlight = 0;
		sinceImprovement = 0;
		stepScale = 0.25;
		random = new Random(1);
	}

	public void Optimize() {
		stopped = false;
		search();
	}

	public void OptimizeAdditional() {
		stopped = false;
		search();
	}

	/**
	 * Evaluates one replication of the solution; the subclass sets its objective and requirement
	 * values. In parallel mode (SetEvaluate(n > 1)) a null solution asks to wait for one to finish.
	 */
	public void Evaluate(COptQuestSolution solution) {
	}

	/**
	 * Called after each evaluated replication.
	 */
	public void MonitorStatus(COptQuestSolution solution) {
	}

	/**
	 * Reports that a replication handed to Evaluate in parallel mode is finished.
	 */
	public void EvaluateComplete(COptQuestSolution solution) {
		inFlight--;
		finish(solution);
	}

	private void search() {
		Map<String, COptQuestVariable> names = new HashMap<>();
		for (COptQuestVariable v : variables) {
			if (v.name != null) {
				names.put(v.name, v);
			}
		}
		for (COptQuestStringConstraint c : stringConstraints) {
			c.parse(names);
		}
		boolean parallel = evaluateCount > 1;
		while (!stopped) {
			if (inFlight < evaluateCount) {
				COptQuestSolution next = requeued.poll();
				if (next == null) {
					next = newCandidate();
				}
				if (next != null) {
					next.replication++;
					next.lastReplication = false;
					inFlight++;
					Evaluate(next);
					if (!parallel) {
						EvaluateComplete(next);
					}
					continue;
				}
			}
			if (inFlight <= 0) {
				break;
			}
			Evaluate(null);
		}
	}

	private void finish(COptQuestSolution solution) {
		solution.lastReplication = solution.replication >= replicationsNeeded(solution);
		if (solution.lastReplication) {
			COptQuestSolution best = GetBestSolution();
			completed.add(solution);
			if (best == null || ranking().compare(solution, best) < 0) {
				sinceImprovement = 0;
				stepScale = Math.min(0.5, stepScale * 1.5);
			} else {
				sinceImprovement++;
				stepScale *= 0.7;
				if (stepScale < 1e-3) {
					stepScale = 0.25;
				}
			}
		} else {
			requeued.add(solution);
		}
		MonitorStatus(solution);
	}

	private int replicationsNeeded(COptQuestSolution solution) {
		if (!useReplications) {
			return 1;
		}
		int min = minimumReplications;
		int max = Math.max(min, maximumReplications);
		int n = solution.objectiveValues.size();
		if (solution.replication < min || n < 2 || objective == null || objective.confidenceType != 1) {
			return solution.replication < min ? min : max;
		}
		double mean = solution.GetObjectiveValue();
		double ss = 0;
		for (double v : solution.objectiveValues) {
			ss += (v - mean) * (v - mean);
		}
		double z = Z[Math.max(0, Math.min(Z.length - 1, objective.confidenceLevel - 1))];
		double halfWidth = z * Math.sqrt(ss / (n - 1) / n);
		return halfWidth <= objective.confidenceWidth * Math.abs(mean) ? solution.replication : max;
	}

	private Comparator<COptQuestSolution> ranking() {
		boolean maximize = objective != null && objective.maximize;
		return (a, b) -> {
			boolean fa = a.IsFeasible(), fb = b.IsFeasible();
			if (fa != fb) {
				return fa ? -1 : 1;
			}
			double va = a.GetObjectiveValue(), vb = b.GetObjectiveValue();
			if (Double.isNaN(va) || Double.isNaN(vb)) {
				return Boolean.compare(Double.isNaN(va), Double.isNaN(vb));
			}
			return maximize ? Double.compare(vb, va) : Double.compare(va, vb);
		};
	}

	private COptQuestSolution newCandidate() {
		if (!userControlledStop && (generated >= maximumIterations || autoStop && sinceImprovement >= AUTO_STOP_CYCLES)) {
			return null;
		}
		while (!suggested.isEmpty()) {
			COptQuestSolution s = suggested.poll();
			COptQuestSolution candidate = CreateSolution();
			for (COptQuestVariable v : variables) {
				double value = s.GetVariableValue(v);
				candidate.SetVariableValue(v, v.admissible(Double.isNaN(value) ? (v.lowerBound + v.upperBound) / 2 : value));
			}
			if (accept(candidate)) {
				return candidate;
			}
		}
		COptQuestSolution best = GetBestSolution();
		for (int i = 0; i < TRIES; i++) {
			COptQuestSolution candidate = CreateSolution();
			boolean uniform = best == null || random.nextDouble() < 0.2;
			for (COptQuestVariable v : variables) {
				double range = v.upperBound - v.lowerBound;
				double value = uniform ? v.lowerBound + random.nextDouble() * range
						: best.GetVariableValue(v) + random.nextGaussian() * stepScale * range;
				candidate.SetVariableValue(v, v.admissible(value));
			}
			if (accept(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	private boolean accept(COptQuestSolution candidate) {
		for (COptQuestConstraint c : constraints) {
			if (!c.isSatisfied(candidate)) {
				return false;
			}
		}
		for (COptQuestStringConstraint c : stringConstraints) {
			if (!c.isSatisfied(candidate)) {
				return false;
			}
		}
		List<Double> point = new ArrayList<>();
		for (COptQuestVariable v : variables) {
			point.add(candidate.GetVariableValue(v));
		}
		if (!tried.add(point)) {
			return false;
		}
		candidate.iteration = ++generated;
		return true;
	}
}

/*
 * Runs a two-parameter variation experiment one iteration at a time through
 * BehindTheGate.runIteration and checks what each iteration left behind. Trial computes its result
 * when it starts. Variation maps each iteration index to values of a and b, and adds each finished
 * run's result to results. After each iteration it copies the latest result into iterationResults,
 * and a run whose result exceeds stopAbove ends the experiment. The tests cover the order of
 * combinations, fixed and variable replication counts, and how the stop condition affects
 * progress.
 */
package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentParamVariation;

/**
 * A parameter variation experiment in the form the code generator writes one (range parameters
 * {@code a} from 1 to 3 and {@code b} from 10 to 20 step 10, replications, a stop condition), its
 * iterations run behind the licence gate by the experiment's own per-iteration task.
 */
class ParameterVariationTest {

	/** The root: computes {@code a * b} when it starts. */
	public static class Trial extends Agent {
		private static final long serialVersionUID = 1L;
		public double a = 1, b = 1;
		public double result;

		public Trial(Engine engine, Agent owner, AgentList<? extends Trial> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@Override
		public void doStart() {
			super.doStart();
			// The product is taken in doStart, so it uses the a and b that
			// setupRangeVariedParameter wrote before the run; with the defaults it is 1.
			result = a * b;
		}
	}

	public static class Variation extends ExperimentParamVariation<Trial> {
		private static final long serialVersionUID = 1L;
		final List<Double> results = new ArrayList<>();
		final List<Double> iterationResults = new ArrayList<>();
		/**
		 * Positive infinity keeps the stop condition false for every result unless a test lowers
		 * it.
		 */
		double stopAbove = Double.POSITIVE_INFINITY;

		@Override
		public Trial createRoot(Engine engine) {
			return new Trial(engine, null, null);
		}

		@Override
		public void setupEngine(Engine engine) {
			engine.setStopTime(1);
		}

		@Override
		public void setupRootParameters(final Trial root, int index, boolean callOnChangeActions) {
			super.setupRootParameters(root, index, callOnChangeActions);
		}

		@Override
		public int getRangeParametersNumber() {
			return 2;
		}

		@Override
		public int[] calculateRangeParameterValuesNumbers() {
			int[] res = new int[2];
			// Each range has (max - min) / step + 1 values: (3 - 1) / 1 + 1 = 3 for a and (20 -
			// 10) / 10 + 1 = 2 for b, so 3 * 2 = 6 iterations.
			res[0] = (int) ((3 - 1) / 1.0 + 1);
			res[1] = (int) ((20 - 10) / 10.0 + 1);
			return res;
		}

		@Override
		public void setupRangeVariedParameter(Trial root, int paramIndex, int valueIndex, boolean callOnChangeActions) {
			switch (paramIndex) {
			case 0:
				root.a = 1 + valueIndex * 1.0;
				break;
			case 1:
				root.b = 10 + valueIndex * 10.0;
				break;
			default:
				super.setupRangeVariedParameter(root, paramIndex, valueIndex, callOnChangeActions);
				break;
			}
		}

		@Override
		public void onEngineFinished() {
			// Runs once for every finished run, each replication included, so three replications
			// of iteration 1 add 20.0 three times.
			results.add(((Trial) getEngine().getRoot()).result);
		}

		@Override
		public void onAfterIteration() {
			// Keeps only the last replication's result, so there is one entry per iteration; this
			// relies on at least one run having finished in the iteration.
			iterationResults.add(results.get(results.size() - 1));
		}

		@Override
		public boolean evaluateStopConditions(Trial root) {
			// In stopConditionEndsTheExperiment, iteration 1 (a 2, b 10) gives 20, which is not
			// above 25, and iteration 2 (a 3, b 10) gives 30, which is.
			return root.result > stopAbove;
		}

		@Override
		public double getValueForConfidenceComputation(Trial root) {
			// Results that never vary give an interval of zero width, so the variable count in
			// replicatesEachIteration stops at its minimum of 2.
			return root.result;
		}
	}

	@Test
	void iteratesOverAllCombinationsFirstParameterFastest() throws Exception {
		Variation ex = new Variation();
		assertEquals(6, ex.getMaximumIterations());
		for (int i = 0; i < ex.getMaximumIterations(); i++) {
			assertEquals(1, BehindTheGate.runIteration(ex, i));
		}
		// Index i gives a = 1 + i % 3 and b = 10 + 10 * (i / 3). The first parameter varies
		// fastest: 1*10, 2*10, 3*10, then 1*20, 2*20, 3*20.
		assertEquals(List.of(10.0, 20.0, 30.0, 20.0, 40.0, 60.0), ex.iterationResults);
		assertEquals(6, ex.getNumberOfCompletedIterations());
	}

	@Test
	void replicatesEachIteration() throws Exception {
		Variation ex = new Variation();
		ex.setUseReplications(true);
		ex.setFixedReplicationsNumber(3);
		assertEquals(3, BehindTheGate.runIteration(ex, 1));
		assertEquals(List.of(20.0, 20.0, 20.0), ex.results);
		assertEquals(List.of(20.0), ex.iterationResults);

		// a variable number stops once the confidence interval is narrow enough: at the minimum for
		// results that don't vary
		ex.setVariableReplicationsNumber(2, 8, Variation.CONFIDENCE_LEVEL_95, 0.01);
		assertEquals(2, BehindTheGate.runIteration(ex, 2));
	}

	@Test
	void aVariableNumberOfReplicationsTakesStudentsTForOneDegreeOfFreedomLessThanItsCount() throws Exception {
		double[] values = { 10, 12, 10, 12, 11 };
		Variation ex = new Variation() {
			private static final long serialVersionUID = 1L;
			int n;

			@Override
			public double getValueForConfidenceComputation(Trial root) {
				// Each replication reads the next value, so the fifth run reads values[4] = 11; n
				// persists across the replications of this experiment.
				return values[n++];
			}
		};
		ex.setUseReplications(true);
		// after 10, 12, 10, 12 the half width at 95% is 3.182 (3 degrees of freedom) * 1.155 / 2 =
		// 1.84, more than 14% of 12; after 11 it is 2.776 * 1 / 2.236 = 1.24, less than 14% of 11
		ex.setVariableReplicationsNumber(4, 8, Variation.CONFIDENCE_LEVEL_95, 0.14);
		assertEquals(5, BehindTheGate.runIteration(ex, 0));
	}

	@Test
	void stopConditionEndsTheExperiment() throws Exception {
		Variation ex = new Variation();
		ex.setUseReplications(true);
		ex.setFixedReplicationsNumber(3);
		ex.stopAbove = 25;
		assertEquals(3, BehindTheGate.runIteration(ex, 1));
		assertEquals(0, ex.getProgress());
		// Iteration 2 yields 30 on its first run, so it stops after one of the three replications
		// asked for, and progress becomes 1.
		assertEquals(1, BehindTheGate.runIteration(ex, 2));
		assertEquals(1, ex.getProgress());
		assertEquals(2, ex.getNumberOfCompletedIterations());
	}
}

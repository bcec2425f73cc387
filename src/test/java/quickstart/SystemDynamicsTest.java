package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.SDIntegrationManager;

/**
 * System dynamics in the form the code generator writes it: a stock {@code population} fed by the
 * flow {@code births = rate * population}, declared through the phase vector and right part
 * methods, with the agent registered with the engine's continuous part. Integrated by the engine's
 * own steps from time 0 to 2, the stock must follow the exact solution 100 e^(rate t).
 */
class SystemDynamicsTest {

	/** The root agent with one stock and its inflow. */
	public static class Growth extends Agent {
		private static final long serialVersionUID = 1L;

		public double rate = 0.5;
		public double population;
		public double births;

		public Growth(Engine engine, Agent owner, AgentList<? extends Growth> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@MireMexInternalCodegenAPI
		protected SDIntegrationManager integrationManager_xjal = null;

		@Override
		public SDIntegrationManager getIntegrationManager_xjal() {
			if (integrationManager_xjal == null) {
				integrationManager_xjal = new SDIntegrationManager(getDifferentialFlatEquationsCount_xjal(),
						getRuntimeAlgebraicFlatEquationsCount_xjal(), getRuntimeFormulaFlatEquationsCount_xjal());
			}
			return integrationManager_xjal;
		}

		@Override
		public int getDifferentialFlatEquationsCount_xjal() {
			return super.getDifferentialFlatEquationsCount_xjal() + 1;
		}

		@Override
		public void getPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {
			_d_xjal[_d_idx_xjal++] = population;
			super.getPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);
		}

		@Override
		public void putPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {
			population = _d_xjal[_d_idx_xjal++];
			super.putPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);
		}

		@Override
		public void formulasExecute_xjal() {
			births = rate * population;
		}

		@Override
		public void getRightPart_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {
			_d_xjal[_d_idx_xjal++] = births;
			super.getRightPart_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doCreate() {
			super.doCreate();
			population = 100;
			births = rate * population;
			setupInitialConditions_xjal(Growth.class);
			getEngine().registerAgentWithEquations(this);
		}
	}

	@Test
	void stockFollowsTheExactSolution() throws Exception {
		Engine engine = new Engine();
		engine.setATOL(1.0E-5);
		engine.setRTOL(1.0E-5);
		engine.setTTOL(1.0E-5);
		engine.setHTOL(0.001);
		engine.setSolverODE(Engine.SolverODEType.SOLVER_ODE_RK4);
		engine.setStopTime(2);
		Growth root = new Growth(engine, null, null);
		BehindTheGate.run(engine, root);

		assertEquals(2, root.time(), 1e-9);
		assertEquals(100 * Math.exp(0.5 * 2), root.population, 1e-4);
		assertEquals(root.rate * root.population, root.births, 1e-4);
	}
}

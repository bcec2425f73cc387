package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GroundMarkup;

/**
 * A PedWait's delay is counted from the moment the pedestrian reaches its place by default, and
 * from its entry into the block when so set: then a delay shorter than the walk frees the
 * pedestrian on its way. One pedestrian appears at 1 s on a line at x = 0 and walks at 1 m/s to
 * wait 5 s at the point (100, 20) pixels, 10 m away, then leaves by a PedSink.
 */
class PedWaitTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		final PedConstants.DelayStartsWhen delayStartsWhen;
		double beganWait = -1, left = -1, leftAtX;

		PedWait<Agent> wait;

		Model(Engine engine, PedConstants.DelayStartsWhen delayStartsWhen) {
			super(engine);
			this.delayStartsWhen = delayStartsWhen;
			source = walkingSource(engine, 1, 1);
			wait = new PedWait<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double locationX(Agent ped) {
					return 100;
				}

				@Override
				public double locationY(Agent ped) {
					return 20;
				}

				@Override
				public double delayTimeout(Agent ped) {
					return 5;
				}

				@Override
				public void onBeginWait(Agent ped) {
					beganWait = time();
				}
			};
			sink = new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					left = time();
					leftAtX = ped.getX();
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			return new GroundMarkup[] { startLine };
		}

		@Override
		void createBlocks() {
			setUpSource(1);
			wait.setParametersToDefaultValues();
			wait.locationType = PedConstants.LocationType.POINT;
			wait.delayStartsWhen = delayStartsWhen;
			sink.setParametersToDefaultValues();
			createInLine(wait, wait.in, wait.out);
		}

		@Override
		void startBlocks() {
			startInLine(wait);
		}
	}

	private static Model run(PedConstants.DelayStartsWhen delayStartsWhen) throws Exception {
		return PedWalkTest.Walkway.run(e -> new Model(e, delayStartsWhen), 60);
	}

	@Test
	void theDelayBeginsWhenThePedestrianReachesItsPlace() throws Exception {
		Model root = run(PedConstants.DelayStartsWhen.SINCE_BEGIN_WAIT);

		// 10 to 10.2 m at 1 m/s from 1 s: there at about 11 s, gone 5 s later, from the point
		assertEquals(11, root.beganWait, 0.6);
		assertEquals(root.beganWait + 5, root.left, 1e-9);
		assertEquals(100, root.leftAtX, 3);
	}

	@Test
	void countedFromTheEntryAShortDelayFreesThePedestrianOnItsWay() throws Exception {
		Model root = run(PedConstants.DelayStartsWhen.SINCE_ENTER_BLOCK);

		// entered at 1 s, the delay (and its onBeginWait) begun then, freed at 6 s after about 5 m
		assertEquals(1, root.beganWait, 1e-9);
		assertEquals(6, root.left, 1e-9);
		assertEquals(50, root.leftAtX, 6);
	}
}

package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.TargetLine;
import com.miremex.libraries.processmodeling.Delay;

/**
 * A pedestrian leaves the pedestrian flowchart by a PedExit into a process Delay of 5 s, off the
 * ground, and comes back by a PedEnter on a line 30 m on, from where it walks by a PedGoTo 10 m at
 * 1 m/s to a far line.
 */
class PedExitEnterTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		int pedsOnGroundWhileAway = -1;
		TargetLine entryLine;
		PedExit<Agent> exit;
		Delay<Agent> away;
		PedEnter<Agent> enter;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			exit = new PedExit<Agent>(engine, this, null);
			away = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent ped) {
					return 5;
				}

				@Override
				public void onEnter(Agent ped, double delayTime) {
					pedsOnGroundWhileAway = settings.getPeds().size();
					whileAway(ped);
				}
			};
			enter = new PedEnter<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public Ground ground(Agent ped) {
					return ground;
				}

				@Override
				public TargetLine locationLine(Agent ped) {
					return entryLine;
				}

				@Override
				public double comfortableSpeed(Agent ped) {
					return 1;
				}
			};
			walkToEndLine(engine);
		}

		/** Called as the pedestrian enters the Delay, off the ground */
		void whileAway(Agent ped) {
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			entryLine = line(300);
			endLine = line(400);
			return new GroundMarkup[] { startLine, entryLine, endLine };
		}

		@Override
		void createBlocks() {
			setUpSource(1);
			exit.setParametersToDefaultValues();
			away.setParametersToDefaultValues();
			enter.setParametersToDefaultValues();
			enter.locationType = PedEnter.LOCATION_LINE;
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			exit.create();
			away.create();
			enter.create();
			createInLine(goTo, exit.in, goTo.out);
			exit.out.connect(away.in);
			away.out.connect(enter.in);
			enter.out.connect(goTo.in);
		}

		@Override
		void startBlocks() {
			exit.start();
			away.start();
			enter.start();
			startInLine(goTo);
		}
	}

	@Test
	void thePedestrianLeavesTheGroundAndComesBackOnTheEntryLine() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 60);

		assertEquals(0, root.pedsOnGroundWhileAway);
		// out at 1 s, back at 6 s on the line at 30 m, then 10 m at 1 m/s
		assertEquals(16, root.arrivedAt, 0.6);
		assertEquals(400, root.arrivedX, 3);
	}

	@Test
	void offTheGroundItsSpeedIsInTheAskedUnitsAndAClickIsNotHandled() throws Exception {
		double[] speeds = new double[2];
		// stays true if the click throws
		boolean[] clicked = { true };
		PedWalkTest.Walkway.run(engine -> new Model(engine) {
			private static final long serialVersionUID = 1L;

			@Override
			void whileAway(Agent ped) {
				PedExtension extension = PedExtensionUtils.getExtension(ped);
				speeds[0] = extension.getSpeed(SpeedUnits.MPS);
				speeds[1] = extension.getSpeed(SpeedUnits.KPH);
				clicked[0] = extension.onClick();
			}
		}, 60);

		assertEquals(3.6 * speeds[0], speeds[1], 1e-9);
		assertFalse(clicked[0]);
	}
}

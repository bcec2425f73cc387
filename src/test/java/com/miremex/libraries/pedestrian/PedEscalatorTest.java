package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * A pedestrian walks to an escalator group of one escalator going up from its ground to an upper
 * ground, rides it standing (a PedEscalator), then walks by a PedGoTo to a line of the upper
 * ground and leaves.
 */
class PedEscalatorTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		double enteredAt = -1, exitedAt = -1, exitX;
		Ground exitGround;

		Ground upper;
		EscalatorGroup escalators;
		PedEscalator<Agent> ride;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			ride = new PedEscalator<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					enteredAt = time();
				}

				@Override
				public void onExit(Agent ped) {
					exitedAt = time();
					exitX = ped.getX();
					exitGround = PedExtensionUtils.getExtension(ped).getGround();
				}
			};
			walkToEndLine(engine);
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			endLine = line(400);
			upper = new Ground(this, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 30, true, true, new GroundMarkup[] { endLine });
			// from (100, 10) 100 pixels along x up to the upper ground, at 0.5 m/s
			escalators = new EscalatorGroup(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, upper, 100, 10, 0, 20, 100, 0.5, 1, Math.PI / 6, 0,
					10, 10, 1, 1, 1, Color.GRAY, false, EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL,
					EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL, new Escalator(EscalatorMovementDirection.UP));
			return new GroundMarkup[] { startLine, escalators };
		}

		@Override
		void createBlocks() {
			setUpSource(1);
			ride.setParametersToDefaultValues();
			ride.escalators = escalators;
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			ride.create();
			createInLine(goTo, ride.in, goTo.out);
			ride.out.connect(goTo.in);
		}

		@Override
		void startBlocks() {
			ride.start();
			startInLine(goTo);
		}
	}

	@Test
	void thePedestrianRidesUpAndWalksOnOnTheUpperGround() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 200);

		assertEquals(1, root.enteredAt, 1e-9);
		// 10 m on the escalator at 0.5 m/s besides the walk to it
		assertTrue(root.exitedAt > root.enteredAt + 20, "rode until " + root.exitedAt);
		assertSame(root.upper, root.exitGround);
		// then on at 1 m/s from the upper landing to the line
		assertEquals(root.exitedAt + (400 - root.exitX) / 10, root.arrivedAt, 0.6);
		assertEquals(400, root.arrivedX, 3);
	}

	/**
	 * A group of one pedestrian rides up the up escalator of an escalator group that has a down
	 * escalator too, walks by a PedGoTo to a line of the upper ground, then rides down by a second
	 * PedEscalator on the same escalator group, and leaves by a PedSink.
	 */
	static class UpAndDown extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		Ground upper, downExitGround;
		EscalatorGroup escalators;
		PedEscalator<Agent> up, down;

		UpAndDown(Engine engine) {
			super(engine);
			source = new PedSource<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public Ground ground(Agent self) {
					return ground;
				}

				@Override
				public TargetLine locationLine(Agent self) {
					return startLine;
				}

				@Override
				public double interarrivalTime() {
					return 1;
				}

				@Override
				public int groupSize(Agent self) {
					return 1;
				}
			};
			up = new PedEscalator<Agent>(engine, this, null);
			down = new PedEscalator<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public EscalatorMovementDirection direction(Agent ped) {
					return EscalatorMovementDirection.DOWN;
				}

				@Override
				public void onExit(Agent ped) {
					downExitGround = PedExtensionUtils.getExtension(ped).getGround();
				}
			};
			walkToEndLine(engine);
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			endLine = line(400);
			upper = new Ground(this, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 30, true, true, new GroundMarkup[] { endLine });
			escalators = new EscalatorGroup(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, upper, 100, 10, 0, 40, 100, 0.5, 1, Math.PI / 6, 0,
					10, 10, 1, 1, 1, Color.GRAY, false, EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL,
					EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL, new Escalator(EscalatorMovementDirection.UP),
					new Escalator(EscalatorMovementDirection.DOWN));
			return new GroundMarkup[] { startLine, escalators };
		}

		@Override
		void createBlocks() {
			setUpSource(1);
			source.createGroups = true;
			up.setParametersToDefaultValues();
			up.escalators = escalators;
			down.setParametersToDefaultValues();
			down.escalators = escalators;
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			up.create();
			goTo.create();
			createInLine(down, up.in, down.out);
			up.out.connect(goTo.in);
			goTo.out.connect(down.in);
		}

		@Override
		void startBlocks() {
			up.start();
			goTo.start();
			startInLine(down);
		}
	}

	@Test
	void aGroupRidesDownByTheDownEscalatorAfterRidingUp() throws Exception {
		UpAndDown root = PedWalkTest.Walkway.run(UpAndDown::new, 200);

		assertSame(root.ground, root.downExitGround);
	}
}

package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * A pedestrian walks 10 m on the first ground to a PedChangeGround's exit line, is placed on the
 * entry line of a second ground and walks on it by a PedGoTo 10 m to its far line: the ground
 * callbacks name the grounds left and entered, and the walk takes about 20 s.
 */
class PedChangeGroundTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		final List<Ground> left = new ArrayList<>(), entered = new ArrayList<>();
		double changedAt = -1;

		Ground upper;
		TargetLine exitLine, entryLine;
		PedChangeGround<Agent> change;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			change = new PedChangeGround<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public TargetLine exitLine(Agent ped) {
					return exitLine;
				}

				@Override
				public TargetLine entryLine(Agent ped) {
					return entryLine;
				}

				@Override
				public void onExitGround(Agent ped, Ground ground) {
					left.add(ground);
					changedAt = time();
				}

				@Override
				public void onEnterGround(Agent ped, Ground ground) {
					entered.add(ground);
				}
			};
			walkToEndLine(engine);
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			exitLine = line(100);
			return new GroundMarkup[] { startLine, exitLine };
		}

		@Override
		void createBlocks() {
			entryLine = line(300);
			endLine = line(400);
			upper = new Ground(this, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, new GroundMarkup[] { entryLine, endLine });
			setUpSource(1);
			change.setParametersToDefaultValues();
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			change.create();
			createInLine(goTo, change.in, goTo.out);
			change.out.connect(goTo.in);
		}

		@Override
		void startBlocks() {
			change.start();
			startInLine(goTo);
		}
	}

	@Test
	void thePedestrianChangesGroundAtTheExitLine() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 60);

		assertEquals(List.of(root.ground), root.left);
		assertEquals(List.of(root.upper), root.entered);
		// appearing at 1 s, 10 m at 1 m/s to the exit line, then 10 m on the upper ground
		assertEquals(11, root.changedAt, 0.6);
		assertEquals(21, root.arrivedAt, 1.2);
		assertEquals(400, root.arrivedX, 3);
	}
}

package spaces;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.Engine;
import com.miremex.engine.EnvironmentConstants;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Agents placed in a discrete space (a grid of cells) of their environment, moving from cell to
 * cell and finding their neighbours.
 */
class DiscreteSpaceTest {

	static class Cellular extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

		Cellular(Engine engine, Agent owner) {
			super(engine, owner, null);
		}

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}
	}

	@Test
	void agentsMoveBetweenCellsAndSeeTheirNeighbours() {
		Engine engine = new Engine();
		Cellular world = new Cellular(engine, null);
		// 10 columns by 5 rows over 100 x 50 pixels: cells of 10 x 10
		world.setupSpace(100, 50, 5, 10, EnvironmentConstants.NEIGHBORHOOD_MOORE);
		Cellular a = new Cellular(engine, world), b = new Cellular(engine, world);
		a.setEnvironment(world);
		b.setEnvironment(world);
		assertEquals(AgentConstants.SPACE_DISCRETE, a.getAgentSpaceType());

		a.jumpToCell(2, 3);
		b.jumpToCell(1, 5);
		assertSame(a, world.getAgentAtCell(2, 3));
		assertEquals(30, a.getX(), 1e-12);
		assertEquals(20, a.getY(), 1e-12);
		assertNull(a.getNeighbors()); // b is two columns away

		a.moveToNextCell(AgentConstants.NORTHEAST); // to (1, 4), next to b
		assertEquals(1, a.getR());
		assertEquals(4, a.getC());
		assertNull(world.getAgentAtCell(2, 3));
		assertArrayEquals(new Agent[] { b }, a.getNeighbors());
		assertSame(b, a.getAgentNextToMe(AgentConstants.EAST));

		a.swapWithNextCell(AgentConstants.EAST);
		assertEquals(5, a.getC());
		assertEquals(4, b.getC());
		b.moveToNextCell(AgentConstants.NORTH); // to row 0, the top of the grid
		assertFalse(b.isNextCellInsideSpace(AgentConstants.NORTH));
	}

	@Test
	void anAgentLeavingKeepsTheAgentNowInItsOldCell() {
		Engine engine = new Engine();
		Cellular world = new Cellular(engine, null);
		world.setupSpace(100, 50, 5, 10, EnvironmentConstants.NEIGHBORHOOD_MOORE);
		Cellular a = new Cellular(engine, world), b = new Cellular(engine, world);
		a.setEnvironment(world);
		b.setEnvironment(world);
		a.jumpToCell(2, 3);
		b.jumpToCell(1, 5);

		// a user-defined layout empties the grid; b is placed where a was before
		world.setLayoutType(EnvironmentConstants.LAYOUT_USER_DEFINED);
		world.applyLayout();
		b.setCell(2, 3);
		a.setEnvironment(null);
		assertSame(b, world.getAgentAtCell(2, 3));
	}
}

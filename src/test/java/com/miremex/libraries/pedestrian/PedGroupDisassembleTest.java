package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * The group of two formed as in PedGroupAssembleTest passes a PedGroupDisassemble before the
 * sink: the group of two is broken up once and both pedestrians leave on their own.
 */
class PedGroupDisassembleTest {

	static class Model extends PedGroupAssembleTest.Model {
		private static final long serialVersionUID = 1L;

		final List<Integer> groupSizes = new ArrayList<>();
		final List<PedGroup> groupsOnExit = new ArrayList<>();
		PedGroupDisassemble<Agent> disassemble;

		Model(Engine engine) {
			super(engine);
			disassemble = new PedGroupDisassemble<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onBeforeDisassemble(PedGroup group) {
					groupSizes.add(group.size());
				}

				@Override
				public void onExit(Agent ped) {
					groupsOnExit.add(PedExtensionUtils.getExtension(ped).getGroup());
				}
			};
		}

		@Override
		void createBlocks() {
			disassemble.setParametersToDefaultValues();
			disassemble.create();
			setUpSource(2);
			assemble.setParametersToDefaultValues();
			sink.setParametersToDefaultValues();
			createInLine(assemble, assemble.in, disassemble.out);
			assemble.out.connect(disassemble.in);
		}

		@Override
		void startBlocks() {
			disassemble.start();
			super.startBlocks();
		}
	}

	@Test
	void theGroupIsBrokenUpAndItsMembersGoOnAlone() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(List.of(2), root.groupSizes);
		assertEquals(1, root.disassemble.countGroups());
		assertEquals(2, root.disassemble.countPeds());
		assertEquals(2, root.groupsOnExit.size());
		assertNull(root.groupsOnExit.get(0));
		assertNull(root.groupsOnExit.get(1));
		assertEquals(2, root.left.size());
	}
}

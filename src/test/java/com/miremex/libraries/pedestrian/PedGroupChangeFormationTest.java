package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.TargetLine;
import com.miremex.libraries.pedestrian.PedConstants.GroupFormation;

/**
 * The group of two formed as in PedGroupAssembleTest passes a PedGroupChangeFormation to a chain
 * and walks by a PedGoTo to a far line: the formation changes once, as the leader passes, and
 * both members walk on in the chain.
 */
class PedGroupChangeFormationTest {

	static class Model extends PedGroupAssembleTest.Model {
		private static final long serialVersionUID = 1L;

		final List<GroupFormation> changedTo = new ArrayList<>();
		final List<GroupFormation> arrivedIn = new ArrayList<>();
		PedGroupChangeFormation<Agent> change;

		Model(Engine engine) {
			super(engine);
			change = new PedGroupChangeFormation<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onChangeFormation(PedGroup group, GroupFormation formation) {
					changedTo.add(formation);
				}
			};
			goTo = new PedGoTo<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public TargetLine locationLine(Agent ped) {
					return endLine;
				}

				@Override
				public void onExit(Agent ped) {
					arrivedIn.add(PedExtensionUtils.getExtension(ped).getGroup().getFormation());
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			GroundMarkup[] markups = super.markups();
			endLine = line(300);
			return new GroundMarkup[] { markups[0], markups[1], endLine };
		}

		@Override
		void createBlocks() {
			change.setParametersToDefaultValues();
			change.groupFormation = PedGroupChangeFormation.GROUP_FORMATION_CHAIN;
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			change.create();
			goTo.create();
			setUpSource(2);
			assemble.setParametersToDefaultValues();
			sink.setParametersToDefaultValues();
			createInLine(assemble, assemble.in, goTo.out);
			assemble.out.connect(change.in);
			change.out.connect(goTo.in);
		}

		@Override
		void startBlocks() {
			change.start();
			goTo.start();
			super.startBlocks();
		}
	}

	@Test
	void theGroupWalksOnInItsNewFormation() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(List.of(GroupFormation.CHAIN), root.changedTo);
		assertEquals(1, root.change.countGroups());
		assertEquals(List.of(GroupFormation.CHAIN, GroupFormation.CHAIN), root.arrivedIn);
		assertEquals(2, root.left.size());
	}
}

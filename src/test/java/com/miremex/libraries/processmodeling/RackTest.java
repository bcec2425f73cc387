/*
 * Stores pallets in a rack system and picks them back out, using block hooks to check where each
 * one went and how many were stored at once. The rack and its network are made in doCreate, after
 * the blocks already exist as fields, and the rack is handed to rackSystem before createAll. The
 * store and the pick both return that same system, so a pallet stored by one is found by the
 * other. The lists filled by the hooks are read by the test once the run ends.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackDirection;
import com.miremex.engine.markup.PalletRackType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Source, RackStore into a RackSystem of one rack with two cells along an aisle path, a 5 s Delay, RackPick to
 * (0, 0), Sink: each pallet is put into a free cell of its own, stays there while it waits (from
 * 1 and 2 s) and is taken out by the pick, which brings it to (0, 0).
 */
class RackTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Integer> storedPositions = new ArrayList<>();
		final List<Integer> sizesWhileStored = new ArrayList<>();
		final List<Double> pickedTimes = new ArrayList<>();
		final List<Boolean> pickedAtOrigin = new ArrayList<>();

		/**
		 * Shared by the store and the pick: both return this one instance from rackSystem(agent).
		 */
		RackSystem<Agent> rackSystem = new RackSystem<Agent>(getEngine(), this, null);
		Source<Agent> source = timedSource(getEngine(), 1);
		RackStore<Agent> store = new RackStore<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public PalletRackAccess<?> rackSystem(Agent agent) {
				return rackSystem;
			}

			@Override
			public void onExit(Agent agent, RackSystem rs, PalletRack cell, int row, int position, int level) {
				// Records the cell position chosen for each pallet. The test needs two different
				// values, one cell per pallet.
				storedPositions.add(position);
			}
		};
		Delay<Agent> wait = new Delay<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double delayTime(Agent agent) {
				return 5;
			}

			@Override
			public void onEnter(Agent agent, double delayTime) {
				// Taken as each pallet starts waiting. A reading of 1 and then 2 means the first
				// pallet is still counted in the system when the second is stored.
				sizesWhileStored.add(rackSystem.size());
			}
		};
		RackPick<Agent> pick = new RackPick<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public PalletRackAccess<?> rackSystem(Agent agent) {
				return rackSystem;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> {
			pickedTimes.add(time());
			pickedAtOrigin.add(Math.hypot(agent.getX(), agent.getY()) < 1e-9);
		});

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			PalletRack rack = new PalletRack(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 100, 0, 100, 20, 20, 20, 0,
					PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT, PalletRackDirection.PALLET_RACK_NO_DIRECTION, 20, 20, 50, 2, 1, 1,
					Color.GRAY, Color.BLACK, 0);
			// the rack's aisle runs along a path of its network, 10 pixels in front of it
			PointNode a = node(90, 90), b = node(210, 90);
			new Network(this, "network", ShapeDrawMode.SHAPE_DRAW_2D, 0, true, false, a, b, path(a, b), rack);
			rackSystem.setParametersToDefaultValues();
			rackSystem.palletRacks = new PalletRack[] { rack };
			setUpTimedSource(source, 2);
			setDefaults(store, wait, pick, sink);
			// With no capacity limit both pallets wait at the same time, which is what lets the
			// size reach 2.
			wait.maximumCapacity = true;
			// No destination coordinates are overridden, so the pick brings each pallet to (0, 0),
			// which the Sink checks with hypot under 1e-9.
			pick.destinationType = RackPick.DEST_XYZ;
			createAll(rackSystem, source, store, wait, pick, sink);
			source.out.connect(store.in);
			store.out.connect(wait.in);
			wait.out.connect(pick.in);
			pick.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(rackSystem, source, store, wait, pick, sink);
		}
	}

	@Test
	void palletsStayInTheirCellsUntilPicked() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(2, root.storedPositions.size());
		assertNotEquals(root.storedPositions.get(0), root.storedPositions.get(1));
		assertEquals(List.of(1, 2), root.sizesWhileStored);
		assertEquals(List.of(true, true), root.pickedAtOrigin);
		// Pallets arrive at 1 and 2 s and wait 5 s, so the picks end after 6 and 7 s. The strict
		// bounds leave room for the time the store and the pick take.
		assertTrue(root.pickedTimes.get(0) > 6 && root.pickedTimes.get(1) > 7);
		// Back to zero once both pallets are picked: the pick empties the cells the store filled.
		assertEquals(0, root.rackSystem.size());
	}
}

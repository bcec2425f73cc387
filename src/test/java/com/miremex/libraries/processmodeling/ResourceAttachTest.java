/*
 * Follows one moving resource unit through send, attach, detach and release by reading its x
 * coordinate from hooks on the blocks. The pool's newUnit override keeps the unit it makes in a
 * field. doStart then places that unit at home and injects a single entity, which Source.onExit
 * places at a. The three unit readings start as NaN, so a hook that never runs fails its assertion
 * instead of passing on 0.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * On a network of nodes home (0, 50), a (100, 50), b (300, 50), c (400, 50): an entity at a seizes
 * the moving unit at home, a ResourceSendTo brings the unit to it, a ResourceAttach attaches it,
 * a MoveTo takes the entity to b, a ResourceDetach frees the unit, a MoveTo takes the entity on to
 * c, then Release and Sink: the unit comes to the entity, rides along to b and stays there.
 */
class ResourceAttachTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		PointNode home, a, b, c;
		Agent unit;
		double unitXAtSendToExit = Double.NaN, unitXAtDetach = Double.NaN, unitXAtSink = Double.NaN, entityXAtSink;

		Source<Agent> source = new Source<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit(Agent agent) {
				agent.jumpTo(a);
			}
		};
		ResourcePool<Agent> pool = new ResourcePool<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public Agent newUnit() {
				// Keeps the unit the pool makes so the hooks and doStart can read its position.
				// The field holds the last unit made.
				return unit = super.newUnit();
			}
		};
		Seize<Agent> seize = new Seize<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool resourcePool(Agent agent) {
				return pool;
			}
		};
		ResourceSendTo<Agent> sendTo = new ResourceSendTo<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool[] resources(Agent agent) {
				return new ResourcePool[] { pool };
			}

			@Override
			public void onExit(Agent agent) {
				// Read as the entity leaves the send-to block, by which time the unit has come
				// from home (0) to the entity at a (100).
				unitXAtSendToExit = unit.getX();
			}
		};
		ResourceAttach<Agent> attach = new ResourceAttach<Agent>(getEngine(), this, null);
		MoveTo<Agent> moveTo = toNode(() -> b);
		ResourceDetach<Agent> detach = new ResourceDetach<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter(Agent agent) {
				// Read on entering the detach block, before the unit is freed. While attached, it
				// moved with the entity from 100 to 300.
				unitXAtDetach = unit.getX();
			}
		};
		MoveTo<Agent> moveOn = toNode(() -> c);
		Release<Agent> release = new Release<Agent>(getEngine(), this, null);
		Sink<Agent> sink = sink(getEngine(), agent -> {
			// By now the entity has gone on to c (400) on its own, so the detached unit is still
			// at b (300).
			unitXAtSink = unit.getX();
			entityXAtSink = agent.getX();
		});

		Model(Engine engine) {
			super(engine);
		}

		/**
		 * The Supplier puts off reading the node until routing time. home, a, b and c are still
		 * null while the fields are set up, and get their values only in doCreate.
		 */
		MoveTo<Agent> toNode(java.util.function.Supplier<PointNode> node) {
			return new MoveTo<Agent>(getEngine(), this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public PointNode destinationNode(Agent agent) {
					return node.get();
				}
			};
		}

		@Override
		public void doCreate() {
			super.doCreate();
			home = node(0, 50);
			a = node(100, 50);
			b = node(300, 50);
			c = node(400, 50);
			new Network(this, "network", ShapeDrawMode.SHAPE_DRAW_2D, 0, true, false, home, a, b, c, path(home, a), path(a, b), path(b, c));
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.MANUAL;
			setDefaults(pool, seize, sendTo, attach, moveTo, detach, moveOn, release, sink);
			pool.type = ResourcePool.RESOURCE_MOVING;
			seize.seizeFromOnePool = true;
			sendTo.destinationType = ResourceSendTo.DEST_ENTITY;
			attach.attachMode = ResourceAttach.ALL_FROM_SEIZES;
			// ALL_FROM_SEIZES attaches the units seized by the blocks listed here, which is only
			// the one seize.
			attach.seizeBlocks = new Seize[] { seize };
			createAll(pool, source, seize, sendTo, attach, moveTo, detach, moveOn, release, sink);
			source.out.connect(seize.in);
			seize.out.connect(sendTo.in);
			sendTo.out.connect(attach.in);
			attach.out.connect(moveTo.in);
			moveTo.out.connect(detach.in);
			detach.out.connect(moveOn.in);
			moveOn.out.connect(release.in);
			release.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(pool, source, seize, sendTo, attach, moveTo, detach, moveOn, release, sink);
			// The pool must have made its unit during startAll, because unit stays null until
			// newUnit runs. Placing the unit before inject means it starts from home (0) when it
			// is sent.
			unit.jumpTo(home);
			source.inject(1);
		}
	}

	@Test
	void aSentUnitRidesAlongWhileAttached() throws Exception {
		Model root = FlowModel.run(Model::new);

		// ResourceSendTo brings the unit to the entity itself (its offsets are 0)
		assertEquals(100, root.unitXAtSendToExit, 1e-6);
		assertEquals(300, root.unitXAtDetach, 1e-6);
		assertEquals(400, root.entityXAtSink, 1e-6);
		assertEquals(300, root.unitXAtSink, 1e-6);
	}
}

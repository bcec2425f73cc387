package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.TransformGroup;
import org.junit.jupiter.api.Test;

class TriangleStripShapeTest {

	/**
	 * A detached shape leaves its group: at once while the group is not drawn, and from the
	 * group's bounds-change callback (not before it) while it is.
	 */
	@Test
	void aDetachedShapeLeavesItsGroupLiveOrNot() {
		TransformGroup group = new TransformGroup();
		TriangleStripShape shape = new TriangleStripShape();
		shape.attachTo(null, group);
		assertEquals(1, group.numChildren());
		shape.detach();
		assertEquals(0, group.numChildren());

		List<NodeUpdateListener> pending = new ArrayList<>();
		TransformGroup live = new TransformGroup() {
			@Override
			public boolean isLive() {
				return true;
			}

			@Override
			public void boundsChanged(NodeUpdateListener listener) {
				pending.add(listener);
			}
		};
		shape.attachTo(null, live);
		shape.detach();
		assertEquals(1, live.numChildren());
		assertEquals(1, pending.size());
		pending.get(0).updateNodeBoundsChanges(live);
		assertEquals(0, live.numChildren());
	}
}

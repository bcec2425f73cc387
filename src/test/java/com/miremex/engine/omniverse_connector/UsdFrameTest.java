/*
 * Tests the per-frame USD output of two representations: a shape collection built from a level's
 * rectangles, and a batch of markup point nodes whose per-node representation listens for
 * visibility. A Space agent exposes a settable top-level presentation, which the node test sets
 * before it creates its nodes. Each representation is filled once for a first frame and then for
 * later, incremental frames. The assertions compare the instance ids and the id, name and value
 * strings sent.
 */
package com.miremex.engine.omniverse_connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * A frame's USD data for the shapes of a level and for markup nodes: the first frame sends each
 * element's fields, later ones only what changed; hidden elements drop out or turn invisible.
 */
class UsdFrameTest {

	static class Space extends Agent {
		private static final long serialVersionUID = 1L;
		ShapeTopLevelPresentationGroup presentation;

		Space() {
			super(new Engine(), null, null);
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}
	}

	/**
	 * Reduces each field to an "id name value" string, so sets compare regardless of order.
	 */
	private static Set<String> sent(List<OmniFrame.InstancedFieldInfo> fields) {
		Set<String> sent = new HashSet<>();
		fields.forEach(f -> sent.add(f.id() + " " + f.name() + " " + f.value()));
		return sent;
	}

	@Test
	void shapesOfALevelSendTheirChanges() {
		Space space = new Space();
		Level level = new Level(space, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true);
		ShapeRectangle a = new ShapeRectangle(), b = new ShapeRectangle();
		a.setX(10);
		level.addAll(new LevelElement[] { a, b });
		level.initialize();
		ShapeCollectionUsdRepresentation<ShapeRectangle> rep = new ShapeCollectionUsdRepresentation<>(new UsdContext(),
				List.of(a, b), List.of("/assets/rect.usd"), "/World/Rects", null, null);
		String idA = Long.toString(a.getOrGenerateUSDId()), idB = Long.toString(b.getOrGenerateUSDId());

		OmniFrame.PopulationInfo first = (OmniFrame.PopulationInfo) rep.generate(true);
		assertEquals(Set.of(idA, idB), new HashSet<>(first.ids()));
		// Four attributes for two rectangles: the two visibility fields checked below and two
		// others not asserted here.
		assertEquals(4, first.attributes().size());
		assertEquals(Set.of(idA + " visibility inherited", idB + " visibility inherited"),
				sent(first.attributes().stream().filter(f -> f.name().equals("visibility")).toList()));

		b.setX(20);
		// Only b moved since the full frame, so only one field, b's, is sent; a's earlier setX(10)
		// went out with the first frame.
		OmniFrame.PopulationInfo second = (OmniFrame.PopulationInfo) rep.generate(false);
		assertEquals(1, second.attributes().size());
		assertEquals(idB, second.attributes().get(0).id());

		a.setVisible(false);
		// A hidden shape drops out of the population's ids rather than being sent as invisible.
		assertEquals(List.of(idB), ((OmniFrame.PopulationInfo) rep.generate(false)).ids());
	}

	@Test
	void markupNodesSendTheirVisibility() {
		Space space = new Space();
		// Set before the nodes are built; new Object[0] gives the group no shapes.
		space.presentation = new ShapeTopLevelPresentationGroup(space, true, 0, 0, 0, 0, new Object[0]);
		PointNode n1 = new PointNode(space, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0);
		PointNode n2 = new PointNode(space, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 5, 0, 0);
		UsdContext context = new UsdContext();
		BatchMarkupUsdRepresentation<PointNode> rep = new BatchMarkupUsdRepresentation<>(context, List.of(n1, n2),
				List.of("/assets/node.usd"), "/World/Nodes", null, null, (node, path) -> {
					AbstractUsdRepresentation<PointNode> r = new AbstractUsdRepresentation<>(context, node, path);
					r.addVisibilityListener();
					return r;
				});
		// x is read from each node at every fill; with the visibility listener, each node gets two
		// static fields in the first frame.
		rep.addAttrUpdater("x", node -> node.getX());
		String p1 = Long.toString(n1.getOrGenerateUSDId()), p2 = Long.toString(n2.getOrGenerateUSDId());

		// This frame is not full, yet the first fill still sends every field, since nothing was
		// sent before.
		OmniFrame frame = new OmniFrame(false);
		rep.fillFrame(frame);
		Set<String> first = new HashSet<>();
		frame.getStaticAttributes().forEach(f -> first.add(f.path() + " " + f.name() + " " + f.value()));
		assertEquals(Set.of(p1 + " visibility inherited", p1 + " x 0.0", p2 + " visibility inherited", p2 + " x 5.0"), first);

		n2.setVisible(false);
		frame = new OmniFrame(false);
		rep.fillFrame(frame);
		// Only n2's visibility changed, so it is the one static field, and unlike a hidden shape
		// the node stays and is sent as invisible.
		assertEquals(List.of(new OmniFrame.StaticFieldInfo(p2, "visibility", "invisible")), frame.getStaticAttributes());
	}
}

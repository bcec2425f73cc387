package com.miremex.engine.omniverse_connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.miremex.engine.PositionAndScale;

class CollectionUsdRepresentationTest {

	static class Box {
		final String name;
		double x, y;
		final String color;

		Box(String name, double x, double y, String color) {
			this.name = name;
			this.x = x;
			this.y = y;
			this.color = color;
		}
	}

	private static OmniFrame.PopulationInfo frame(CollectionUsdRepresentation<Box> rep, boolean full) {
		OmniFrame frame = new OmniFrame(full);
		rep.fillFrame(frame);
		assertEquals(1, frame.getPopulations().size());
		return (OmniFrame.PopulationInfo) frame.getPopulations().get(0);
	}

	private static Set<String> sent(OmniFrame.PopulationInfo info) {
		Set<String> sent = new HashSet<>();
		info.attributes().forEach(f -> sent.add(f.id() + " " + f.name() + " " + f.value()));
		return sent;
	}

	/**
	 * Two boxes as a population under one container: the first frame sends every field of each (the
	 * position mirrored in y and in the turn about z, as USD has it), a later frame only the fields
	 * that changed, while it still names every instance.
	 */
	@Test
	void aFrameSendsThePopulationsFieldsAndThenOnlyWhatChanged() {
		Box a = new Box("a", 1, 2, "red"), b = new Box("b", 3, 4, "blue");
		CollectionUsdRepresentation<Box> rep = new CollectionUsdRepresentation<>(new UsdContext(), List.of(a, b),
				List.of("/assets/box.usd"), "/World/Boxes", box -> box.name);
		rep.addPositionUpdater("", box -> new PositionAndScale(box.x, box.y, 0, 0, 0, 0.5, 1));
		rep.addAttrUpdater("color", box -> box.color);

		OmniFrame.PopulationInfo first = frame(rep, true);
		assertEquals("/World/Boxes", first.containerPath());
		assertEquals(Set.of("a", "b"), new HashSet<>(first.ids()));
		assertEquals(Set.of("a position (1.0, -2.0, 0.0):(0.0, 0.0, -0.5):(1.0, 1.0, 1.0):WRL", "a color red",
				"b position (3.0, -4.0, 0.0):(0.0, 0.0, -0.5):(1.0, 1.0, 1.0):WRL", "b color blue"), sent(first));

		a.x = 5;
		OmniFrame.PopulationInfo second = frame(rep, false);
		assertEquals(Set.of("a", "b"), new HashSet<>(second.ids()));
		assertEquals(Set.of("a position (5.0, -2.0, 0.0):(0.0, 0.0, -0.5):(1.0, 1.0, 1.0):WRL"), sent(second));
		assertEquals(Set.of(), sent(frame(rep, false)));
	}
}

package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An overhead crane as generated code makes it, its bridges given in any order, on a level: once the
 * level initializes it, its bridges stand in runway order, and before the descriptor moves a bridge
 * its hook hangs at the bridge's initial offsets below the top, turned with the crane, over the level.
 */
public class OverheadCraneTest {

	/** A descriptor that knows no movement yet: every query answers nothing. */
	@SuppressWarnings("unchecked")
	public static IOverheadCraneDescriptor<Agent> idleDescriptor() {
		return (IOverheadCraneDescriptor<Agent>) Proxy.newProxyInstance(OverheadCraneTest.class.getClassLoader(),
				new Class<?>[] { IOverheadCraneDescriptor.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					return type == int.class ? (Object) 0 : type == double.class ? (Object) 0.0 : null;
				});
	}

	/** A crane at (100, 50), turned a quarter, 10 m high (10 pixels a metre), its runway 400 pixels long. */
	public static OverheadCrane<Agent> crane(Agent owner, OverheadCraneBridge... bridges) {
		return new OverheadCrane<>(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, idleDescriptor(), 100, 50, 0,
				Math.PI / 2, 400, 200, 100, 20, 10, Color.YELLOW, Color.GRAY, AgentConstants.OVERHEAD_CRANE_BRIDGE,
				AgentConstants.OVERHEAD_CRANE_GIRDER_SINGLE_FLAT, bridges);
	}

	@Test
	void bridgesStandInRunwayOrderAndTheHookHangsBelowTheFirst() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		OverheadCraneBridge far = new OverheadCraneBridge(), near = new OverheadCraneBridge();
		far.setInitialBridgeOffset(30, LengthUnits.METER);
		near.setInitialBridgeOffset(5, LengthUnits.METER);
		near.setInitialTrolleyOffset(2, LengthUnits.METER);
		near.setInitialHookOffset(4, LengthUnits.METER);
		OverheadCrane<Agent> crane = crane(agent, far, near);
		new Level(agent, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 30, true, true, crane);

		assertEquals(List.of(near, far), crane.getBridges());
		assertEquals(1, far.getIndex());
		assertEquals(6, near.getInitialHookPoint(LengthUnits.METER).z, 1e-9);
		Position hook = crane.getAbsoluteHookPosition(near);
		assertEquals(100 - 20, hook.x, 1e-9);
		assertEquals(50 + 50, hook.y, 1e-9);
		assertEquals(60 + 30, hook.z, 1e-9);
		assertThrows(RuntimeException.class, () -> crane.getAbsoluteHookPosition(), "two bridges: ask a bridge");
		assertThrows(RuntimeException.class, () -> crane.addBridge(new OverheadCraneBridge()), "initialized");
	}
}

/*
 * Checks that a crane program converts each move to metres as it records it: a hook move in
 * centimetres, then a concurrent move of all three components in feet, both read back from the
 * internal command list in call order.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.LengthUnits;

class CraneProgramTest {

	@Test
	void storesMovesInMetres() {
		CraneProgram program = new CraneProgram().moveHook(250, LengthUnits.CENTIMETER)
				.moveComponentsConcurrently(1, 2, 3, LengthUnits.FOOT);
		CraneProgram.CommandMoveAtomic hook = (CraneProgram.CommandMoveAtomic) program.getCommandsInternal().get(0);
		CraneProgram.CommandMoveAtomic all = (CraneProgram.CommandMoveAtomic) program.getCommandsInternal().get(1);
		assertEquals(2.5, hook.getHookOffset(), 1e-12);
		assertEquals(0.3048, all.getBridgeOffset(), 1e-12);
		assertEquals(0.9144, all.getHookOffset(), 1e-12);
		// The x and y of this point repeat the 1 ft and 2 ft components, so a distance of 0.9144
		// leaves exactly the 3 ft hook offset in z.
		assertEquals(0.9144, all.getOffsets().distance(new com.miremex.engine.Point(0.3048, 0.6096, 0)), 1e-12);
	}
}

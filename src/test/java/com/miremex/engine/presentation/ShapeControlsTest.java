/*
 * Checks two Swing controls. A radio button group created disabled leaves every button disabled. A
 * text field given a transparent background and then an opaque colour ends up opaque with that
 * colour.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import org.junit.jupiter.api.Test;

/** The Swing controls take the state they are created with. */
class ShapeControlsTest {

	@Test
	void radioButtonsCreatedDisabledCannotBeClicked() {
		ShapeRadioButtonGroup group = new ShapeRadioButtonGroup(null, true, 0, 0, 100, 50, Color.white, Color.black, false,
				new Font("Dialog", Font.PLAIN, 12), true, new String[] { "low", "high" });
		for (Component button : group.getJComponent().getComponents()) {
			assertEquals(false, button.isEnabled());
		}
	}

	@Test
	void aTextFieldTakesAnOpaqueBackgroundAfterATransparentOne() {
		ShapeTextField field = new ShapeTextField(null, true, 0, 0, 100, 20, Color.white, Color.black, new Font("Dialog", Font.PLAIN, 12));
		// An alpha of zero makes this colour fully transparent, which is the state the opaque
		// colour must replace.
		field.setBackgroundColor(new Color(0, 0, 0, 0));
		field.setBackgroundColor(Color.yellow);
		assertEquals(true, field.getJComponent().isOpaque());
		assertEquals(Color.yellow, field.getJComponent().getBackground());
	}
}

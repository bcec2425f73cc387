/*
 * Builds agent types and embeds them into a chain in which District holds House and House holds
 * Main. canConnectClasses refuses Main as the first argument with District as the second, because
 * District reaches Main two levels down. It also refuses Main with itself. An unrelated new type
 * is accepted, and a null first argument gives true.
 */
package com.miremex.objectmodel.support.indication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;

/** An agent type can't hold agents of a type that holds it, at any depth. */
class ValidationUtilsTest {

	@Test
	void aTypeHoldingTheContainerDeeperCantBeEmbeddedInIt() {
		ActiveObjectClass main = type("Main");
		ActiveObjectClass district = type("District");
		ActiveObjectClass house = type("House");
		embed(district, house);
		embed(house, main);

		assertFalse(ValidationUtils.canConnectClasses(main, district));
		assertFalse(ValidationUtils.canConnectClasses(main, main));
		assertTrue(ValidationUtils.canConnectClasses(district, type("Person")));
		assertTrue(ValidationUtils.canConnectClasses(null, main));
	}

	private static ActiveObjectClass type(String name) {
		ActiveObjectClass type = new ActiveObjectClass();
		type.setName(name);
		return type;
	}

	/**
	 * The embedded object gets no name; only its class reference matters for the check.
	 */
	private static void embed(ActiveObjectClass container, ActiveObjectClass type) {
		EmbeddedObject embeddedObject = new EmbeddedObject(new ClassReference<>(type));
		container.addModelElement(embeddedObject);
	}
}

package com.miremex.codegen.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class CodePlaceFactoryTest {

	@Test
	void withoutAProvidedCreatorCodePlacesAreTheDefaultOnes() {
		// no plug-in provides an ICodePlaceCreator here, so DependencyInjector gives the factory's fallback
		ICodePlace place = CodePlaceFactory.newCodePlace(null, "initialValue", 12, 3);

		assertInstanceOf(CodePlaceImpl.class, place);
		assertEquals("initialValue", place.getPropertyName());
		assertEquals(12, place.getOffset());
	}
}

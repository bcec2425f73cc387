package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest {

	/** The AI chat's output arrives with Unicode escapes; the page shows the characters, other backslashes kept. */
	@Test
	void unicodeEscapesBecomeTheirCharacters() {
		assertEquals("Queue \u2192 Delay, \u00e9t\u00e9 \\n \\u12", StringUtilities.replaceUnicode("Queue \\u2192 Delay, \\u00E9t\\u00e9 \\n \\u12"));
	}
}

package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleSupportTest {

	@Test
	void resourcesAreLookedUpFromTheMostSpecificLocaleDown() {
		Locale before = Locale.getDefault();
		try {
			// no language is set in the settings, so the JVM's default locale is the engine's
			Locale.setDefault(new Locale("de", "CH"));
			assertArrayEquals(new String[] { "a/b/msg_de_CH.properties", "a/b/msg_de.properties", "a/b/msg.properties" },
					LocaleSupport.resourceCandidates("a.b.msg", ".properties"));
		} finally {
			Locale.setDefault(before);
		}
	}
}

/*
 * Saves proxy settings through saveToPreferences and checks that a ProxySettings made with no
 * arguments reads every one of the five values back from that store.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProxySettingsTest {

	@Test
	void savedSettingsAreReadBackFromTheSharedStore() {
		new ProxySettings(true, "proxy.local", "3128", "user", "secret").saveToPreferences(false);

		ProxySettings read = new ProxySettings();
		assertTrue(read.isUseProxy());
		assertEquals("proxy.local", read.getProxy());
		assertEquals("3128", read.getPort());
		assertEquals("user", read.getLogin());
		assertEquals("secret", read.getPassword());
	}
}

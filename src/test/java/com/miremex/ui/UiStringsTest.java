package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UiStringsTest {

	@Test
	void fieldsNameTheirKeyWhenTheBundleIsMissing() {
		// the properties bundles are not shipped: Eclipse's NLS fills each field with the key it misses
		assertEquals("NLS missing message: gotoLineText in: com.miremex.internal.ui.resources.dialogs_messages",
				UiStrings.gotoLineText);
	}
}

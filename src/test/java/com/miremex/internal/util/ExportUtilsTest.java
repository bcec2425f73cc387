/*
 * Maps a Java charset to the Windows code page number, as a string, that a run script switches to.
 * It returns null for a charset with no mapping, such as ISO-8859-1.
 */
package com.miremex.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ExportUtilsTest {

	@Test
	void theRunScriptSwitchesToTheCodePageOfItsCharset() {
		assertEquals("1252", ExportUtils.getCodePage(Charset.forName("windows-1252")));
		assertEquals("866", ExportUtils.getCodePage(Charset.forName("IBM866")));
		assertEquals("65001", ExportUtils.getCodePage(StandardCharsets.UTF_8));
		assertNull(ExportUtils.getCodePage(StandardCharsets.ISO_8859_1));
	}
}

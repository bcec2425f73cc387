package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

class BrowserLauncherTest {

	/** On a system other than Windows or macOS with none of the known browsers, opening a page fails instead of doing nothing. */
	@Test
	void failsWhenNoBrowserIsFound() throws Exception {
		String os = System.getProperty("os.name");
		assumeTrue(!os.startsWith("Windows") && !os.startsWith("Mac OS"));
		for (String browser : new String[]{"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"}) {
			assumeTrue(new ProcessBuilder("which", browser).start().waitFor() != 0, browser + " is installed");
		}

		assertThrows(RuntimeException.class, () -> BrowserLauncher.openUrl("file:///index.html"));
	}
}

package com.miremex.ui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.eclipse.swt.widgets.Display;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The display of tests that build a page's SWT widgets: the one of DISPLAY, else an Xvfb server of the test run's own
 * (its number told by Xvfb, set in the process environment where GTK reads it). Without both the test is skipped.
 */
public final class TestDisplay {

	private interface C extends Library {
		int setenv(String name, String value, int overwrite);
	}

	private static Display display;

	private TestDisplay() {
	}

	public static synchronized Display get() throws Exception {
		if (display == null) {
			if (System.getenv("DISPLAY") == null) {
				assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "no DISPLAY and no Xvfb");
				Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", "-displayfd", "1", "-nolisten", "tcp")
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
				Runtime.getRuntime().addShutdownHook(new Thread(xvfb::destroy));
				String number = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
				Native.load("c", C.class).setenv("DISPLAY", ":" + number.trim(), 1);
			}
			display = Display.getDefault();
		}
		return display;
	}
}

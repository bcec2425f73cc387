package com.miremex.ui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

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

	/** The controls of the open wizard dialog, depth first, as a user sees them in it. */
	public static List<Control> wizardControls(Display display) {
		Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof WizardDialog).findFirst().get();
		List<Control> controls = new ArrayList<>();
		List<Control> open = new ArrayList<>(List.of(dialog));
		while (!open.isEmpty()) {
			Control c = open.remove(0);
			controls.add(c);
			if (c instanceof Composite composite) {
				open.addAll(0, Arrays.asList(composite.getChildren()));
			}
		}
		return controls;
	}

	/** The controls of the type below the composite, depth first. */
	public static <C extends Control> List<C> controls(Composite parent, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(controls(composite, type));
			}
		}
		return found;
	}

	/** Presses the open wizard dialog's Finish button. */
	public static void pressFinish(Display display) {
		wizardControls(display).stream()
				.filter(c -> c instanceof Button && Integer.valueOf(IDialogConstants.FINISH_ID).equals(c.getData()))
				.findFirst().get().notifyListeners(SWT.Selection, null);
	}
}

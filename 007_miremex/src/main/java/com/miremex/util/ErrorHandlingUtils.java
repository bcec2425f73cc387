/*
 * Every logging overload ends in log(Plugin, IStatus), which picks the plug-in's log or
 * printStatus. The overloads without a plug-in pass null, so their entries carry
 * DEFAULT_PLUGIN_ID. The showErrorDialog methods build one status, log it, and then pass it to
 * openDialog. openDialog shows a dialog only inside a running workbench, and always on the
 * display's thread.
 */
package com.miremex.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Logging of errors and messages to the log of a plug-in, and error dialogs. When no plug-in is given,
 * or the plug-in is not running (headless use, tests), the entry goes to the standard error stream.
 */
public final class ErrorHandlingUtils {

	private static final String DEFAULT_PLUGIN_ID = "com.miremex"; //$NON-NLS-1$

	private ErrorHandlingUtils() {
	}

	public static void log(Plugin plugin, Throwable t) {
		// messageOf gives an empty message for a null throwable and the class name for a throwable
		// without a message.
		log(plugin, messageOf(t), t);
	}

	public static void log(Plugin plugin, String message) {
		log(plugin, IStatus.ERROR, message);
	}

	/** Logs an error whose message is formatted from the pattern and arguments as by {@link String#format}. */
	public static void log(Plugin plugin, String format, Object... args) {
		// formatSafe returns the pattern unchanged when there are no arguments, so text with a
		// stray '%' is logged as it is.
		log(plugin, IStatus.ERROR, Logger.formatSafe(format, args));
	}

	public static void log(Plugin plugin, int severity, String message) {
		log(plugin, new Status(severity, pluginId(plugin), message));
	}

	public static void log(Plugin plugin, String message, Throwable t) {
		log(plugin, new Status(IStatus.ERROR, pluginId(plugin), message, t));
	}

	public static void log(Plugin plugin, IStatus status) {
		// A plug-in object whose bundle is null is treated like no plug-in, and its status is
		// printed to the error stream.
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(status);
		} else {
			printStatus(status);
		}
	}

	public static void log(Throwable t) {
		log((Plugin) null, t);
	}

	public static void log(String message) {
		log((Plugin) null, message);
	}

	public static void log(String format, Object... args) {
		log((Plugin) null, format, args);
	}

	public static void log(String message, Throwable t) {
		log((Plugin) null, message, t);
	}

	/**
	 * Same as log(String, Throwable) with the parameters in the other order.
	 */
	public static void log(Throwable t, String message) {
		log((Plugin) null, message, t);
	}

	public static void error(String message) {
		log((Plugin) null, IStatus.ERROR, message);
	}

	public static void warning(String message) {
		log((Plugin) null, IStatus.WARNING, message);
	}

	public static void showErrorDialog(String message) {
		showErrorDialog((Plugin) null, message);
	}

	public static void showErrorDialog(String message, Throwable t) {
		showErrorDialog((Plugin) null, message, t);
	}

	public static void showErrorDialog(Plugin plugin, String message) {
		IStatus status = new Status(IStatus.ERROR, pluginId(plugin), message);
		// The entry is logged before the dialog opens, so it is kept even when openDialog shows
		// nothing.
		log(plugin, status);
		openDialog(status, false);
	}

	public static void showErrorDialog(Plugin plugin, String message, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, pluginId(plugin), message, t);
		log(plugin, status);
		openDialog(status, true);
	}

	/**
	 * A null message takes the message of the throwable. With showDetails the dialog lists the
	 * throwable under its Details button.
	 */
	public static void showErrorDialog(String message, Throwable t, boolean showDetails) {
		// This overload always uses DEFAULT_PLUGIN_ID, because it takes no plug-in.
		IStatus status = new Status(IStatus.ERROR, DEFAULT_PLUGIN_ID, message != null ? message : messageOf(t), t);
		log((Plugin) null, status);
		openDialog(status, showDetails);
	}

	private static void openDialog(IStatus status, boolean details) {
		// Without a running workbench (headless, tests) no dialog is shown, and only the log entry
		// remains.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		Runnable open = () -> {
			Shell shell = display.getActiveShell();
			// A details dialog is used only when the status holds an exception. The exception is
			// wrapped in a child status whose message is its toString, so the Details area shows
			// it. Without an exception the plain message dialog is shown, even when details were
			// asked for.
			if (details && status.getException() != null) {
				ErrorDialog.openError(shell, "Error", status.getMessage(), //$NON-NLS-1$
						new Status(IStatus.ERROR, status.getPlugin(), status.getException().toString(), status.getException()));
			} else {
				MessageDialog.openError(shell, "Error", status.getMessage()); //$NON-NLS-1$
			}
		};
		// On the display's thread the dialog opens directly. From any other thread syncExec runs
		// it on the display's thread and makes the caller wait until the dialog is closed.
		if (Display.getCurrent() == display) {
			open.run();
		} else {
			display.syncExec(open);
		}
	}

	private static String pluginId(Plugin plugin) {
		// For example, a running plug-in gives its bundle's symbolic name, and null gives
		// "com.miremex".
		return plugin != null && plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : DEFAULT_PLUGIN_ID;
	}

	private static String messageOf(Throwable t) {
		if (t == null) {
			return ""; //$NON-NLS-1$
		}
		// A NullPointerException without a message, for example, gives
		// "java.lang.NullPointerException".
		return t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
	}

	private static void printStatus(IStatus status) {
		String severity = switch (status.getSeverity()) {
			case IStatus.ERROR -> "ERROR"; //$NON-NLS-1$
			case IStatus.WARNING -> "WARNING"; //$NON-NLS-1$
			case IStatus.INFO -> "INFO"; //$NON-NLS-1$
			case IStatus.CANCEL -> "CANCEL"; //$NON-NLS-1$
			// Any other severity, including IStatus.OK, prints as "OK".
			default -> "OK"; //$NON-NLS-1$
		};
		// Prints for example "WARNING com.miremex: text", with the stack trace after it when the
		// status holds an exception.
		System.err.println(severity + " " + status.getPlugin() + ": " + status.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		if (status.getException() != null) {
			status.getException().printStackTrace();
		}
	}
}

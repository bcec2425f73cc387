package com.miremex.internal.util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

/**
 * The operating system and processor the editor runs on (as codes), opening files and folders in
 * the system's file manager, and timing of long operations for the log.
 */
public final class PlatformInfo {

	/** Operating-system codes. */
	public static final int WINDOWS = 123;
	public static final int MAC = 456;
	public static final int LINUX = 789;
	public static final int OTHER_OS = 0;

	/** Processor-architecture codes. */
	public static final int X86_64 = 1213;
	public static final int AARCH64 = 1415;
	public static final int OTHER_ARCH = 0;

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$

	private PlatformInfo() {
	}

	public static int getPlatform() {
		if (OS_NAME.startsWith("windows")) { //$NON-NLS-1$
			return WINDOWS;
		}
		if (OS_NAME.startsWith("mac")) { //$NON-NLS-1$
			return MAC;
		}
		if (OS_NAME.startsWith("linux")) { //$NON-NLS-1$
			return LINUX;
		}
		return OTHER_OS;
	}

	public static int getPlatformCode() {
		return getPlatform();
	}

	public static int getOsCode() {
		return getPlatform();
	}

	public static int getBuildNumber() {
		return getPlatform();
	}

	public static boolean isWindows() {
		return getPlatform() == WINDOWS;
	}

	public static boolean isMac() {
		return getPlatform() == MAC;
	}

	public static int getArchitecture() {
		switch (OS_ARCH) {
		case "amd64": //$NON-NLS-1$
		case "x86_64": //$NON-NLS-1$
			return X86_64;
		case "aarch64": //$NON-NLS-1$
		case "arm64": //$NON-NLS-1$
			return AARCH64;
		default:
			return OTHER_ARCH;
		}
	}

	public static int getArchCode() {
		return getArchitecture();
	}

	public static int getPlatformVariant() {
		return getArchitecture();
	}

	/** Whether the editor runs from a development launch (-dev), not an installed product. */
	public static boolean isInternalBuild() {
		return Platform.isRunning() && Platform.inDevelopmentMode();
	}

	/** The sources of run configurations are shown only in development launches. */
	public static boolean isRunConfigurationSourceVisible() {
		return isInternalBuild();
	}

	public static boolean sameValue(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static void setHelpOutputFolder(String folder) {
		MireMexPreferences.getPreferenceStore().setValue("MireMex.HelpOutputFolder", folder); //$NON-NLS-1$
	}

	/** Opens the file or folder with the program the system associates with it. */
	public static void openInSystem(String path) {
		if (!Program.launch(path)) {
			ErrorHandlingUtils.log("Can't open " + path); //$NON-NLS-1$
		}
	}

	public static void openPath(String path) {
		openInSystem(path);
	}

	public static void openFolder(String folder) {
		openInSystem(folder);
	}

	/** Opens the folder of the file in the system's file manager, with the file selected where the system allows. */
	public static void showInFolder(String file) {
		String[] command = switch (getPlatform()) {
		case WINDOWS -> new String[] { "explorer.exe", "/select," + file }; //$NON-NLS-1$ //$NON-NLS-2$
		case MAC -> new String[] { "open", "-R", file }; //$NON-NLS-1$ //$NON-NLS-2$
		default -> null;
		};
		if (command == null) {
			File parent = new File(file).getAbsoluteFile().getParentFile();
			openInSystem(parent != null ? parent.getPath() : file);
			return;
		}
		try {
			new ProcessBuilder(command).start();
		} catch (IOException e) {
			ErrorHandlingUtils.log("Can't show " + file, e); //$NON-NLS-1$
		}
	}

	/** A mark of the current time for {@link #logElapsed}. */
	public static Object startTimer() {
		return System.nanoTime();
	}

	public static Object snapshot() {
		return startTimer();
	}

	/** Logs the message with the milliseconds passed since the mark. */
	public static void logElapsed(Object mark, String message) {
		long millis = (System.nanoTime() - (Long) mark) / 1_000_000;
		ErrorHandlingUtils.log(null, IStatus.INFO, message + " in " + millis + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void log(Object mark, String message) {
		logElapsed(mark, message);
	}
}

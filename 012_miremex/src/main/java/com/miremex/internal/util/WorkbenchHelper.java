package com.miremex.internal.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * What the workbench offers the editors: its optional features and its views.
 */
public final class WorkbenchHelper {

	/**
	 * Features of the Java editor; each is on unless the system property
	 * miremex.feature.NAME is false.
	 */
	public enum Feature {
		JAVA_FILE_EDITING, OUTLINE, JAVA_NAVIGATION;

		public boolean isEnabled() {
			return Boolean.parseBoolean(System.getProperty("miremex.feature." + name(), "true"));
		}
	}

	private WorkbenchHelper() {
	}

	/** Whether the JDT user interface is installed. */
	public static boolean isJdtEnabled() {
		return Platform.getBundle("org.eclipse.jdt.ui") != null;
	}

	/** Shows the view in the active page; null without an active window or if it can't open. */
	public static IViewPart showView(String viewId) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return null;
		}
		try {
			return window.getActivePage().showView(viewId);
		} catch (PartInitException e) {
			return null;
		}
	}
}

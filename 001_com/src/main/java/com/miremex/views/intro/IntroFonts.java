package com.miremex.views.intro;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * The fonts of the start screen's pages.
 */
public final class IntroFonts {

	/** the headings' font: the workbench's header font */
	public static final Font headingFont = JFaceResources.getHeaderFont();

	private IntroFonts() {
	}
}

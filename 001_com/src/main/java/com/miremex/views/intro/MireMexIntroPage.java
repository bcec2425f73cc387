package com.miremex.views.intro;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A page of the start screen: it builds its controls into the screen and can be shown anew.
 */
public interface MireMexIntroPage {

	/** the background of the start screen's pages */
	Color pageColor = new Color(255, 255, 255);

	/** the color of a link not chosen */
	Color linkColor = new Color(0, 102, 204);

	/** the color of the text, and of the chosen link */
	Color blackColor = new Color(0, 0, 0);

	/** the color of the headings */
	Color headingColor = new Color(0, 51, 102);

	void createControls(Composite parent);

	/**
	 * Shows the page as it is first shown.
	 */
	void resetView();
}

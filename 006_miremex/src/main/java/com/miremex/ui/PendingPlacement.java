package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element the import created that no drawing places (a helper variable, a shadow), and the
 * element it is to be placed next to (null: place it among the undrawn elements).
 */
final class PendingPlacement {
	final OMAbstractGraphicalElement element;
	final OMAbstractGraphicalElement target;

	PendingPlacement(OMAbstractGraphicalElement element, OMAbstractGraphicalElement target) {
		this.element = element;
		this.target = target;
	}
}

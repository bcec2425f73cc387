package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.UsdElement;

/**
 * A markup element placed at a point of its space.
 */
public interface AbstractPositionalMarkup extends UsdElement {

	double getX();

	double getY();

	double getZ();

	Agent getSpace();

	boolean isVisible();
}

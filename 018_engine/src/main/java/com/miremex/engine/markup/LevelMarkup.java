package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A markup element placed on a {@link Level}; the level initializes it and spans its rectangle.
 */
public interface LevelMarkup extends LevelElement {

	@MireMexInternalAPI
	void initializeInternal();

	BoundingRectangle getBoundingRectangle();
}

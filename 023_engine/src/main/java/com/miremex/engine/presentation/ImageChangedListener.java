package com.miremex.engine.presentation;

/**
 * Told when the image of a GIS map changes (new tiles, another scale or center).
 */
public interface ImageChangedListener {

	void imageChanged();
}

package com.miremex.engine.gis;

import java.io.Serializable;

/**
 * Told when a tile image has arrived; called on the loading threads.
 */
public interface IImageLoadedListener extends Serializable {

	void imageLoaded();
}

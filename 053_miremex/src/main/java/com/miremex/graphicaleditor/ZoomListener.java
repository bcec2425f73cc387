package com.miremex.graphicaleditor;

/**
 * A figure or layer told when the editor's zoom changes (e.g. the grid, which picks its spacing by the zoom).
 */
public interface ZoomListener {

	void zoomChanged(double zoom);
}

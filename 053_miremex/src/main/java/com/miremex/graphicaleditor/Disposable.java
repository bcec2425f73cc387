package com.miremex.graphicaleditor;

/**
 * A figure holding operating-system resources (images, GCs) that the editor frees when it closes.
 */
public interface Disposable {

	void dispose();
}

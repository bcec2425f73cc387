package com.miremex;

/**
 * A part holding edits not yet written to the model.
 */
public interface ChangesMediatorListener {

	/** Writes the pending edits to the model. */
	void commitChangesToModel();
}

package com.miremex.views.database.editor.data;

/**
 * Told when a batch of rows of a {@link IBatchedList} has been loaded.
 */
@FunctionalInterface
public interface IBatchLoadedListener {

	void batchLoaded();
}

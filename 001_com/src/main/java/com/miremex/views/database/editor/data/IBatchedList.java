package com.miremex.views.database.editor.data;

import java.util.List;

/**
 * The rows of a table, loaded in ranges of 50,000 rows as they are first read; until its range is
 * loaded a row reads as a placeholder.
 */
public interface IBatchedList<E> extends List<E> {

	/** The range holding the row of the given index. */
	default int getRangeIndex(int index) {
		return index / 50000;
	}

	boolean isRangeLoaded(int rangeIndex);

	void addBatchLoadedListener(IBatchLoadedListener listener);

	void removeBatchSelectedListener(IBatchLoadedListener listener);
}

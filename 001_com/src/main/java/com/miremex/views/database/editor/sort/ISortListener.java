package com.miremex.views.database.editor.sort;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

/**
 * Told the sort model whenever the columns' sort changes.
 */
public interface ISortListener {

    void onSort(ISortModel sortModel);
}

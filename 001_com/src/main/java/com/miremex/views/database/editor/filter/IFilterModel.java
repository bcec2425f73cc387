package com.miremex.views.database.editor.filter;

import com.miremex.views.database.editor.data.IBatchedList;

import java.util.Map;

/**
 * The column filters of a table editor, with the values each column's filter offers.
 *
 * @param <E> type of the values offered
 * @param <F> type of the filter data
 */
public interface IFilterModel<E, F> extends IFilterStrategy<F> {

    void addFilterChangedListener(IFilterChangedListener listener);

    Map<Integer, F> getFilterDataMap();

    IBatchedList<E> getValues(int columnPosition, int rowPosition);

    void clearCachedColumnFilterValues();
}

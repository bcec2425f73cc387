package com.miremex.views.database.editor.filter;

import com.miremex.views.database.editor.data.IBatchedList;

import java.util.Map;

import org.eclipse.nebula.widgets.nattable.edit.editor.IComboBoxDataProvider;

/**
 * The column filters of a table editor, with the values each column's filter offers (the filter
 * row's combo boxes list them).
 *
 * @param <E> type of the values offered
 * @param <F> type of the filter data
 */
public interface IFilterModel<E, F> extends IFilterStrategy<F>, IComboBoxDataProvider {

    void addFilterChangedListener(IFilterChangedListener listener);

    Map<Integer, F> getFilterDataMap();

    @Override
    IBatchedList<E> getValues(int columnPosition, int rowPosition);

    void clearCachedColumnFilterValues();
}

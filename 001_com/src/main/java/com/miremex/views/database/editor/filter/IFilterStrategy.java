package com.miremex.views.database.editor.filter;

/**
 * Applies the filter a column's filter cell was given.
 *
 * @param <F> type of the filter data
 */
public interface IFilterStrategy<F> {

    void applyFilter(int columnIndex, F filterData);
}

package com.miremex.views.database.editor.filter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * The filter row's data: NatTable's filter row layer, whose cells hand their filters to the table
 * editor's filter model column by column.
 *
 * @param <E> type of the values the filters offer
 * @param <F> type of the filter data
 */
public class FilterRowDataLayer<E, F> extends org.eclipse.nebula.widgets.nattable.filterrow.FilterRowDataLayer<F> {

    public FilterRowDataLayer(IFilterModel<E, F> filterModel, ILayer columnHeaderLayer,
            IDataProvider columnHeaderDataProvider, IConfigRegistry configRegistry) {
        super(new ColumnFilterStrategy<>(filterModel), columnHeaderLayer, columnHeaderDataProvider, configRegistry);
    }

    /**
     * Applies each column whose filter cell changed since the last call. A cleared cell, or one
     * holding a collection (every value selected), applies no filter.
     */
    private static class ColumnFilterStrategy<F> implements org.eclipse.nebula.widgets.nattable.filterrow.IFilterStrategy<F> {

        private final IFilterModel<?, F> filterModel;

        private Map<Integer, Object> applied = new HashMap<>();

        ColumnFilterStrategy(IFilterModel<?, F> filterModel) {
            this.filterModel = filterModel;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void applyFilter(Map<Integer, Object> filterIndexToObjectMap) {
            Set<Integer> columns = new HashSet<>(applied.keySet());
            columns.addAll(filterIndexToObjectMap.keySet());
            Map<Integer, Object> previous = applied;
            applied = new HashMap<>(filterIndexToObjectMap);
            for (Integer column : columns) {
                Object value = filterIndexToObjectMap.get(column);
                if (value != previous.get(column)) {
                    filterModel.applyFilter(column, value instanceof Collection ? null : (F) value);
                }
            }
        }
    }
}

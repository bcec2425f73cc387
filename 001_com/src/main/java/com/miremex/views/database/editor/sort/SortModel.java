/*
 * Keeps the table editor's sorted columns and their directions in a map that remembers the order
 * in which columns were first sorted, and answers NatTable's sort queries from it. sort and clear
 * change the map and then tell every added sort listener, which reads the new state through this
 * model's getters. Listeners are told even when nothing changed, for example on clearing an empty
 * model.
 */
package com.miremex.views.database.editor.sort;

import com.miremex.util.ALListenerList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
 * The sorted columns of a table editor in the order they were sorted. The rows are sorted by the
 * database, so it holds no comparators; each change is told to the sort listeners.
 */
public class SortModel implements ISortModel {

    /**
     * Insertion-ordered, so a column whose direction changes keeps its place: with [2, 5] sorted,
     * sort(2, DESC, true) still leaves the order [2, 5].
     */
    private final Map<Integer, SortDirectionEnum> sortDirections = new LinkedHashMap<>();

    private final ALListenerList<ISortListener> sortListeners = new ALListenerList<>();

    public void addSortListener(ISortListener listener) {
        sortListeners.addImpl(listener);
    }

    @Override
    public List<Integer> getSortedColumnIndexes() {
        return new ArrayList<>(sortDirections.keySet());
    }

    @Override
    public boolean isColumnIndexSorted(int columnIndex) {
        return sortDirections.containsKey(columnIndex);
    }

    @Override
    public SortDirectionEnum getSortDirection(int columnIndex) {
        return sortDirections.getOrDefault(columnIndex, SortDirectionEnum.NONE);
    }

    @Override
    public int getSortOrder(int columnIndex) {
        // The column's position in the sort order, counted from 0, or -1 for a column that is not
        // sorted.
        return getSortedColumnIndexes().indexOf(columnIndex);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List<Comparator> getComparatorsForColumnIndex(int columnIndex) {
        return null;
    }

    @Override
    public Comparator<?> getColumnComparator(int columnIndex) {
        return null;
    }

    @Override
    public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
        // Without accumulate every other column is dropped first: with [2, 5] sorted, sort(7, ASC,
        // false) leaves only [7].
        if (!accumulate) {
            sortDirections.keySet().removeIf(index -> index != columnIndex);
        }
        // NONE unsorts just this column; the remaining columns keep their order.
        if (sortDirection == SortDirectionEnum.NONE) {
            sortDirections.remove(columnIndex);
        } else {
            sortDirections.put(columnIndex, sortDirection);
        }
        fireSort();
    }

    @Override
    public void clear() {
        sortDirections.clear();
        fireSort();
    }

    private void fireSort() {
        for (ISortListener listener : sortListeners) {
            listener.onSort(this);
        }
    }
}

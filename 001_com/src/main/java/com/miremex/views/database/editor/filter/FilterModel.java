package com.miremex.views.database.editor.filter;

import com.miremex.util.ALListenerList;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.QueryProperties;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the active filter for each column and notifies the listeners after each change. It also
 * answers, per column, a batched list of the column's distinct values from the database, filtered
 * by other columns' filters. applyFilter updates the map, drops the cached value lists of the
 * other columns and fires the listeners. getValues queries and caches one list per column, and
 * clearCachedColumnFilterValues empties that cache.
 */
public class FilterModel<E> implements IFilterModel<E, FilterData> {

    private static final String placeholder = "...";

    /**
     * Insertion order matters: getValues uses it to decide which filters were applied before a
     * given column.
     */
    private final Map<Integer, FilterData> filterDataMap = new LinkedHashMap<Integer, FilterData>();
    
    /**
     * One batched distinct-value list per column, filled lazily by getValues.
     */
    private final Map<Integer, IBatchedList<?>> cachedValues = new HashMap<Integer, IBatchedList<?>>();

    private final ALListenerList<IFilterChangedListener> filterChangedListeners = new ALListenerList<IFilterChangedListener>();
    
    private final IDatabaseTableEditorInput editorInput;
    private final SQLTableStructure tableStructure;

    public FilterModel(IDatabaseTableEditorInput editorInput, SQLTableStructure tableStructure) {
        this.editorInput = editorInput;
        this.tableStructure = tableStructure;
    }

    @Override
    public void applyFilter(int columnIndex, FilterData filterData) {
        if (!filterDataMap.isEmpty() || filterDataMap.size() != 1 || !filterDataMap.containsKey(columnIndex)) {
            
            // The cache is cleared, and only the list for the column being filtered is put back,
            // so every other column queries its values again under the new filter.
            IBatchedList<?> valuesList = cachedValues.get(columnIndex);
            clearCachedColumnFilterValues();
            if (valuesList != null){
                cachedValues.put(columnIndex, valuesList);
            }
        }
        // An ALL filter or a null is stored as the absence of an entry, so the map only holds
        // filters that restrict rows.
        if (filterData == null || filterData.getType() == FilterTypeEnum.ALL) {
            this.filterDataMap.remove(columnIndex);
        } else {
            this.filterDataMap.put(columnIndex, filterData);
        }
        fireFilterChanged();
    }

    @Override
    public void addFilterChangedListener(IFilterChangedListener listener) {
        filterChangedListeners.addImpl(listener);
    }
    
    private void fireFilterChanged() {
        for (IFilterChangedListener listener : filterChangedListeners) {
            // Listeners receive the live map, not a copy.
            listener.onFilterChanged(filterDataMap);
        }
    }

    @Override
    public Map<Integer, FilterData> getFilterDataMap() {
        return filterDataMap;
    }

    @Override
    public IBatchedList<E> getValues(int columnPosition, int rowPosition) {
        FilterData filterData;
        IBatchedList<?> valuesList = cachedValues.get(columnPosition);
        if (valuesList == null){
            filterData = this.filterDataMap.get(columnPosition);
            Map<Integer, FilterData> filterMap;
            // For a filtered column, only the filters that come before it in insertion order are
            // used. For example, with filters added on columns 3, 1 and 5, the values for column 1
            // are restricted by column 3's filter alone. An unfiltered column uses every filter.
            if (filterData != null && filterData != FilterData.ALL){
                filterMap = new LinkedHashMap<>();
                for (Map.Entry<Integer, FilterData> entry : this.filterDataMap.entrySet()){
                    if (entry.getKey() == columnPosition){
                        break;
                    }
                    filterMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                filterMap = this.filterDataMap;
            }
            if (filterData != null){
                this.filterDataMap.put(columnPosition, filterData);
            } 
            String columnName = tableStructure.getColumnNames()[columnPosition];
            // Builds a DISTINCT query on the column name taken from the table structure, with a
            // where condition made from filterMap.
            valuesList = DatabaseTableEditorUtils.internalQueryData(editorInput, new QueryProperties(
                "DISTINCT " + columnName, 
                    editorInput.getElement().getName(), 
                    DatabaseTableEditorUtils.createWhereCondition(tableStructure, filterMap), 
                    columnName), (rs) -> {
                        // Each row becomes the text of its first column, or null when the value is
                        // null or cannot be read.
                        Object object = null;
                        try {
                            object = rs.getObject(1);
                        } catch (Exception e) {
                        }
                        return object == null ? null : object.toString();
                    }, placeholder, true);
            cachedValues.put(columnPosition, valuesList);
        }
        
        return (IBatchedList<E>) valuesList;
    }

    @Override
    public void clearCachedColumnFilterValues() {
        cachedValues.clear();        
    }
}

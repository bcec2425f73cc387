package com.miremex.views.database.editor.filter;

import java.util.Map;

/**
 * Told the column filters whenever they change, keyed by column index.
 */
public interface IFilterChangedListener {

    void onFilterChanged(Map<Integer, FilterData> filterDataMap);
}

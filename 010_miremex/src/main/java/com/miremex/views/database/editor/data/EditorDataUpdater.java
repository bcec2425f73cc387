/*
 * Reloads a table editor's rows from the database each time its sort or filter changes. The latest
 * WHERE and ORDER BY conditions are kept in fields. Because of this, a new sort keeps the last
 * filter and a new filter keeps the last sort. Each event rebuilds only its own set of conditions
 * and then calls updateData, which queries all rows of the table with both sets.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.database.editor.FilterData;
import com.miremex.database.editor.SelectOrderBy;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.editor.SelectWhere;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.filter.IFilterChangedListener;
import com.miremex.views.database.editor.sort.ISortListener;

import java.util.Map;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

/**
 * Default implementation for updating DB table editor: <br/>
 *
 * <ul>
 *     <li>
 *         updates view on sorting request or
 *     </li>
 *     <li>
 *         take conditions from filter and perform data request with regard to them and updates view of editor
 *     </li>
 * </ul>
 */
public class EditorDataUpdater implements IDataUpdater, IFilterChangedListener, ISortListener {

    private final ISQLTableEditor tableEditor;

    /**
     * Null until the first filter or sort event, and the query then runs without conditions of
     * that kind.
     */
    private SelectWhere[] whereConditions = null;
    private SelectOrderBy[] orderByConditions = null;

    public EditorDataUpdater(ISQLTableEditor tableEditor) {
        this.tableEditor = tableEditor;
    }

    @Override
    public void updateData() {
        final String tableName = tableEditor.getTableEditorInput().getElement().getName();
        SQLBatchedList data = DatabaseTableEditorUtils.createRecords(tableEditor.getTableEditorInput(),
                new SelectQueryProperties(SelectQueryProperties.Type.ALL, null, tableName, whereConditions, orderByConditions));
        // When loading returns null, the editor keeps its current data and structure.
        if (data != null) {
            tableEditor.setData(data);
            tableEditor.setStructure(data.getStructure());
        }
    }

    @Override
    public void onSort(ISortModel sortModel) {
        this.orderByConditions = sortModel.getSortedColumnIndexes()
                .stream()
                .map(i -> {
                    // A column is named by its 1-based position as text, so sorted column index 0
                    // becomes "1".
                    String columnName = String.valueOf(i + 1);
                    SelectOrderBy.Type sortType;
                    switch (sortModel.getSortDirection(i)) {
                        case ASC:
                            sortType = SelectOrderBy.Type.ASC;
                            break;
                        case DESC:
                            sortType = SelectOrderBy.Type.DESC;
                            break;
                        // A column listed as unsorted is still ordered ascending.
                        case NONE:
                        default:
                            sortType = SelectOrderBy.Type.ASC;
                    }
                    return new SelectOrderBy(columnName, sortType);
                }).toArray(SelectOrderBy[]::new);

        updateData();
    }

    @Override
    public void onFilterChanged(Map<Integer, FilterData> filterData) {
        // Filter entries keyed by column index are turned into WHERE conditions using the editor's
        // current structure.
        this.whereConditions = DatabaseSQLBuilder.createWhereConditions(tableEditor.getStructure(),
                filterData);
        updateData();
    }

}

/*
 * Reloads the editor's rows whenever the filter or the sort changes. Each listener updates one of
 * two SQL fragments, the where condition or the sort order, and then calls updateData. updateData
 * runs a fresh select of all columns of the editor's table using both fragments, then passes the
 * batched result and its structure to the editor. The fragments are kept between calls, so
 * re-sorting keeps the current filter and refiltering keeps the current sort.
 */
package com.miremex.views.database.editor.data;

import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.QueryProperties;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.IFilterChangedListener;
import com.miremex.views.database.editor.sort.ISortListener;

import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

public class EditorDataUpdater implements IDataUpdater, IFilterChangedListener, ISortListener {

  private final ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> editor;

  /**
   * Null means no filter and sortOrder null means no ordering; both are only replaced by the
   * listener methods.
   */
  private String whereCondition = null;

  private String sortOrder = null;

  public EditorDataUpdater(ISQLTableEditor editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void updateData() {
    SQLBatchedList records = DatabaseTableEditorUtils.createRecords(
        editor.getTableEditorInput(),
        new QueryProperties("*",
            editor.getTableEditorInput().getElement().getName(),
            whereCondition,
            sortOrder));
    // If creating the records fails and returns null, the editor keeps showing its previous data
    // and structure.
    if (records != null) {
      editor.setData(records);
      editor.setStructure(records.getStructure());
    }
  }

  @Override
  public void onSort(ISortModel sortModel) {
    List<Integer> sortedColumnIndexes = sortModel.getSortedColumnIndexes();
    if (!sortedColumnIndexes.isEmpty()) {
      StringBuilder builder = new StringBuilder();

      boolean isAppend = false;
      for (Integer integer : sortedColumnIndexes) {
        if (isAppend)
          builder.append(',');
        else
          isAppend = true;
        // SQL column ordinals start at 1, so model index 0 becomes 1; sorted indexes [2, 0] with
        // DESC and ASC produce "3 DESC,1 ASC".
        builder.append(integer + 1);
        builder.append(' ');
        builder.append(sortModel.getSortDirection(integer).toString());
      }
      sortOrder = builder.toString();
    } else {
      // An empty sort model clears the ordering, and the query is still rerun.
      sortOrder = null;
    }
    updateData();
  }

  @Override
  public void onFilterChanged(Map<Integer, FilterData> filterDataMap) {
    // The filter map is keyed by column index and is translated using the editor's current
    // structure.
    whereCondition = DatabaseTableEditorUtils.createWhereCondition(editor.getStructure(), filterDataMap);
    updateData();
  }

}

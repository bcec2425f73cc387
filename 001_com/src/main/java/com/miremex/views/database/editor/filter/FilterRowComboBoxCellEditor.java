package com.miremex.views.database.editor.filter;

import com.miremex.views.database.editor.configuration.ALImagePainter;
import com.miremex.views.database.editor.data.IBatchedList;

import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Editor of a filter row cell: the drop-down of the column's values with check boxes and the sort
 * choices, offering the values the filter model reads for the column. Its value is the column's
 * FilterData, committed when OK is pressed.
 */
public class FilterRowComboBoxCellEditor extends AbstractCellEditor {

    private final IFilterModel<?, FilterData> filterModel;
    private final int maxVisibleItems;
    private final SortHeaderLayer<?> sortHeaderLayer;
    private final ALImagePainter iconPainter;
    private ALFilterNatCombo combo;

    public FilterRowComboBoxCellEditor(IFilterModel<?, FilterData> filterModel, int maxVisibleItems,
            SortHeaderLayer<?> sortHeaderLayer, ALImagePainter iconPainter) {
        this.filterModel = filterModel;
        this.maxVisibleItems = maxVisibleItems;
        this.sortHeaderLayer = sortHeaderLayer;
        this.iconPainter = iconPainter;
    }

    @Override
    protected Control activateCell(Composite parent, Object originalCanonicalValue) {
        combo = createEditorControl(parent);
        setCanonicalValue(originalCanonicalValue);
        combo.addOkButtonPressedListener(SelectionListener.widgetSelectedAdapter(e -> commit(MoveDirectionEnum.NONE)));
        return combo;
    }

    @Override
    public ALFilterNatCombo createEditorControl(Composite parent) {
        final int columnIndex = getColumnIndex();
        return new ALFilterNatCombo(parent, cellStyle, maxVisibleItems, SWT.MULTI | SWT.CHECK | SWT.READ_ONLY,
                () -> iconPainter.getImage(layerCell, configRegistry), sortHeaderLayer, layerCell) {
            @Override
            IBatchedList<?> getBatchedList() {
                return filterModel.getValues(columnIndex, 0);
            }
        };
    }

    @Override
    public Object getEditorValue() {
        return combo.getFilterDataHolder().get();
    }

    /**
     * A value that is not a FilterData (all values selected, or none) leaves the combo to take the
     * cell's filter, or ALL.
     */
    @Override
    public void setEditorValue(Object value) {
        combo.getFilterDataHolder().set(value instanceof FilterData ? value : null);
    }

    @Override
    public Control getEditorControl() {
        return combo;
    }

    /**
     * The filter is the cell's value itself; it has no text form to convert.
     */
    @Override
    public Object getCanonicalValue() {
        return getEditorValue();
    }

    @Override
    public void setCanonicalValue(Object canonicalValue) {
        setEditorValue(canonicalValue);
    }
}

/*
 * Builds the body layers of a table editor from the bottom up: a data provider over a supplied
 * list, a DataLayer, an optional ColumnHideShowLayer, a SelectionLayer and a ViewportLayer. Only
 * the viewport is set as the underlying layer of this transform, so requests reach the lower
 * layers through it. The data provider, data layer and selection layer are kept in fields for
 * callers that need to work below the viewport.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.views.database.editor.configuration.ALSelectionLayerConfiguration;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * Common table body stack. Contains:
 *
 * <ul>
 *     <li>{@link DataLayer}</li>
 *     <li>{@link SelectionLayer}</li>
 *     <li>{@link ViewportLayer}</li>
 * </ul>
 *
 *
 * @param <T> type of data objects saved in corresponding data source
 */
public class BodyLayerStack<T> extends AbstractLayerTransform {

    private final IDataProvider dataProvider;
    private final DataLayer dataLayer;
    private final SelectionLayer selectionLayer;

    public BodyLayerStack(Supplier<List<T>> data, IColumnPropertyAccessor<T> columnPropertyAccessor, SQLTableStructure struct) {
        dataProvider = new SuppliedListDataProvider<>(data, columnPropertyAccessor);

        dataLayer = new DataLayer(getBodyDataProvider());

        selectionLayer = createSelectionLayer(struct);
        // The selection layer is built with false, so it gets no default configuration, and this
        // one is the configuration added to it.
        selectionLayer.addConfiguration(new ALSelectionLayerConfiguration());

        // viewportLayer
        ViewportLayer viewportLayer = new ViewportLayer(getSelectionLayer());
        setUnderlyingLayer(viewportLayer);
    }

    /**
     * @param struct table editor structure
     * @return created selection layer
     */
    private SelectionLayer createSelectionLayer(SQLTableStructure struct) {
        // Without a hidden column, the selection layer sits directly on the data layer.
        IUniqueIndexLayer underlyingLayer = dataLayer;

        // The id column is hidden only when the setting says not to show it and the structure
        // reports an index for that column.
        if(!DatabaseGUIUtils.isAlIdColumnShown()) {
            Optional<Integer> alIdColumn = struct.getAlIdColumnIndex();
            if(alIdColumn.isPresent()) {
                ColumnHideShowLayer layer = new ColumnHideShowLayer(dataLayer);
                // On a DataLayer a column's position equals its index, so the index from the
                // structure can be passed as the position to hide.
                layer.hideColumnPositions(List.of(alIdColumn.get()));
                underlyingLayer = layer;
            }
        }

        return new SelectionLayer(underlyingLayer, false);
    }

    public SelectionLayer getSelectionLayer() {
        return selectionLayer;
    }

    public IDataProvider getBodyDataProvider() {
        return dataProvider;
    }

    public DataLayer getBodyDataLayer() {
        return dataLayer;
    }
}

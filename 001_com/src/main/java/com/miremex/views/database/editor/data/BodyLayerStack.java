/*
 * Assembles a NatTable body layer stack. A list-backed data provider feeds a DataLayer, an
 * optional ColumnHideShowLayer goes above it, then a SelectionLayer and finally a ViewportLayer.
 * The ViewportLayer becomes this transform's underlying layer. The provider fetches rows through
 * the supplier on every call, so a new list returned by the supplier shows up without rebuilding
 * the stack.
 */
package com.miremex.views.database.editor.data;

import com.miremex.views.database.editor.configuration.ALSelectionLayerConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public class BodyLayerStack<T> extends AbstractLayerTransform {

	private final IDataProvider bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final SelectionLayer selectionLayer;
	
	public BodyLayerStack(Supplier<List<T>> listSupplier,
			IColumnPropertyAccessor<T> columnPropertyAccessor, SQLTableStructure sqlTableStructure) {

		this.bodyDataProvider = new ListDataProvider<T>(listSupplier, columnPropertyAccessor);
		// The provider field must be assigned before this line because getBodyDataProvider reads
		// it.
		this.bodyDataLayer = new DataLayer(getBodyDataProvider());
		// bodyDataLayer must already be set here, because createSelectionLayer builds on that
		// field.
		this.selectionLayer = createSelectionLayer(sqlTableStructure);
		selectionLayer.addConfiguration(new ALSelectionLayerConfiguration());
		ViewportLayer viewportLayer = new ViewportLayer(getSelectionLayer());
		setUnderlyingLayer(viewportLayer);
	}

	private SelectionLayer createSelectionLayer(SQLTableStructure sqlTableStructure) {
		IUniqueIndexLayer underlyingLayer = bodyDataLayer;
		// At most one column is hidden; its index is used as a position, and the two match because
		// DataLayer positions equal column indexes.
		if (sqlTableStructure.hasHiddenColumn()) {
			List<Integer> lst = new ArrayList<>();
			lst.add(sqlTableStructure.getColumnToHideIndex());
			underlyingLayer = new ColumnHideShowLayer(bodyDataLayer);
			((ColumnHideShowLayer) underlyingLayer).hideColumnPositions(lst);
		}
		// Passing false skips the SelectionLayer's default configuration; the constructor adds
		// ALSelectionLayerConfiguration instead.
		return new SelectionLayer(underlyingLayer, false);
	}
	
	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public IDataProvider getBodyDataProvider() {
		return this.bodyDataProvider;
	}

	public DataLayer getBodyDataLayer() {
		return this.bodyDataLayer;
	}

}

package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * The table editor's grid: body, column header (with the filter row), row header and corner, with
 * the grid's default configuration (selection, editing and copy bindings).
 */
public class ALGridLayer extends GridLayer {

    public ALGridLayer(ILayer bodyLayer, ILayer columnHeaderLayer, ILayer rowHeaderLayer, ILayer cornerLayer) {
        super(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);
    }
}

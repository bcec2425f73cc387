/*
 * Adjusts the modern NatTable theme so that one supplied painter draws every column header state
 * and row headers mark records whose isNew flag is set with an asterisk.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.swt.graphics.GC;

public class ALModernNatTableThemeConfiguration extends ModernNatTableThemeConfiguration {
  public ALModernNatTableThemeConfiguration(final ISQLTableEditor editor, ICellPainter cellPainter) {
    // These assignments run after the superclass constructor, so they replace the theme's painters
    // for these slots.
    sortHeaderCellPainter = cellPainter;
    selectedSortHeaderCellPainter = cellPainter;
    cHeaderCellPainter = cellPainter;
    cHeaderSelectionCellPainter = cellPainter;
    rHeaderCellPainter = new TextPainter() {
      @Override
      protected String getTextToDisplay(ILayerCell cell, GC gc, int availableLength, String text) {
        // A negative row index returns an empty label before the data list is read.
        if (cell.getRowIndex() < 0) return "";
        Record record = (Record) editor.getData().get(cell.getRowIndex());
        if (record != null && record.isNew()) {
          return "*";
        }
        return super.getTextToDisplay(cell, gc, availableLength, text);
      }
    };
    // The selected row header shares this painter, so the marker stays visible on a selected row.
    rHeaderSelectionCellPainter = rHeaderCellPainter;
  }
}

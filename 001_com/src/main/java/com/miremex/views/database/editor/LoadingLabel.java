/*
 * Shows a white, centred label over the part of a NatTable whose rows fall in a 50000-row range
 * that has not been loaded yet, reading the load state from the editor's batched data. The
 * constructor creates the label hidden and gives it an empty FormData, so the parent must use a
 * FormLayout. layout() measures the table and picks the unloaded range at the top or bottom of the
 * view. It then sets the text and FormData bounds, or hides the label when both edge ranges are
 * loaded. The first layout() that shows the label also registers a parent resize listener that
 * repeats the calculation.
 */
package com.miremex.views.database.editor;

import com.miremex.ui.DialogsMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LoadingLabel {
    private final ISQLTableEditor editor;
    private final Label label;
    /**
     * Set by the first layout() that shows the label, so the parent gets only one resize listener
     * however often layout() runs.
     */
    private boolean resizeListenerAdded;

    public LoadingLabel(ISQLTableEditor editor, Composite parent){
        this.editor = editor;
        label = new Label(parent, SWT.CENTER);
        label.setVisible(false);
        label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        FormData layoutData = new FormData();
        label.setLayoutData(layoutData);
    }

    /**
     * Needs the editor's NatTable and data to exist; the editor calls it on every table paint, and
     * the parent resize listener calls it again.
     */
    public void layout(){
        Rectangle bounds = editor.getNatTable().getBounds();
        // Visible scroll bars are taken out of the area the label may cover; a missing or hidden
        // bar counts as 0.
        int scrollWidth = (editor.getNatTable().getVerticalBar() != null && editor.getNatTable().getVerticalBar().isVisible())
                ? editor.getNatTable().getVerticalBar().getSize().x
                : 0;
        int scrollHeight = (editor.getNatTable().getHorizontalBar() != null && editor.getNatTable().getHorizontalBar().isVisible())
                ? editor.getNatTable().getHorizontalBar().getSize().y
                : 0;
        int startRowPosition = editor.getNatTable().getRowIndexByPosition(3);
        int endRowPosition = editor.getNatTable().getRowPositionByY(bounds.y + bounds.height - 1 - scrollHeight);
        int endRowIndex = Math.min(editor.getData().size(), editor.getNatTable().getRowIndexByPosition(endRowPosition));
        String text = DialogsMessages.loadingRangePrefix;

        int startRangeIndex = editor.getData().getRangeIndex(startRowPosition - 1);
        int lastLoadedRangeIndex = editor.getData().getRangeIndex(endRowIndex);
        // row position at which the label starts, counted from the first body row position (3)
        int labelRowPosition;
        // The top range is unloaded, so the label starts where that range begins.
        if (!editor.getData().isRangeLoaded(startRangeIndex)) {
            int rangeStart = startRangeIndex * 50000;
            // For example, with startRangeIndex 1 the range begins at row 50000, and if
            // startRowPosition is 49990, labelRowPosition is 3 + 10 = 13.
            labelRowPosition = 3 + (rangeStart - startRowPosition);
            // When the bottom range is a different one that is loaded, the label covers only the
            // top range, and endRowPosition is moved by rangeEnd - endRowIndex - 2 so the label
            // stops near rangeEnd instead of at the bottom of the view.
            if (startRangeIndex != lastLoadedRangeIndex && editor.getData().isRangeLoaded(lastLoadedRangeIndex)) {
                int rangeEnd = rangeStart + 50000;
                text += rangeStart + "..." + rangeEnd;
                endRowPosition += rangeEnd - endRowIndex - 2;
            } else {
                text += rangeStart + "..." + (lastLoadedRangeIndex + 1) * 50000;
            }
        } else if (!editor.getData().isRangeLoaded(lastLoadedRangeIndex)) {
            int rangeStart = lastLoadedRangeIndex * 50000;
            labelRowPosition = 3 + (rangeStart - startRowPosition);
            text += rangeStart + "..." + (rangeStart + 50000);
        }else{
            label.setVisible(false);
            return;
        }
        label.setText(text);
        int width = 0;
        // Starts at position 1 to skip the row-header column at position 0, whose width becomes
        // the left offset instead.
        for (int i = 1; i < editor.getNatTable().getColumnCount(); i++) {
            width += editor.getNatTable().getColumnWidthByPosition(i);
        }
        // The lower bound of two row heights keeps the label from starting over the header rows
        // above the body.
        int startHeight = Math.max((bounds.x + editor.getNatTable().getRowHeightByPosition(2) * 2), editor.getNatTable().getStartYOfRowPosition(labelRowPosition));

        FormData layoutData = (FormData) label.getLayoutData();
        int indexHeaderWidth = editor.getNatTable().getColumnWidthByPosition(0);
        layoutData.left = new FormAttachment(0, indexHeaderWidth);
        layoutData.top = new FormAttachment(0, startHeight);
        // Width and height are clipped to the visible table area, less the scroll bars and the row
        // header.
        layoutData.width = Math.min(width - 1, bounds.width - scrollWidth - indexHeaderWidth);
        layoutData.height = Math.min(bounds.height - startHeight - scrollHeight, (editor.getNatTable().getStartYOfRowPosition(endRowPosition) - 1 - startHeight));
        label.setVisible(true);
        // The parent is laid out again so the new FormData takes effect at once.
        label.getParent().layout(true, true);
        if (!resizeListenerAdded) {
            resizeListenerAdded = true;
            label.getParent().addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent event) {
                    layout();
                }
            });
        }
    }

    public Label getLoadingLabel() {
        return label;
    }
}

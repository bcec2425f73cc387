/*
 * Overlays a white label on the editor's NatTable that names the row range still loading. layout()
 * finds the rows at the top and bottom of the view and asks the editor's data which ranges are
 * loaded. It then positions the label over the first unloaded part, or hides it when both ranges
 * are loaded. The first time the label is shown, layout() also hooks the parent's resize events,
 * so the label repositions itself whenever the parent changes size.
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
    private boolean resizeListenerAdded;

    /**
     * Starts hidden, with an empty FormData that layout() fills in later.
     */
    public LoadingLabel(ISQLTableEditor editor, Composite parent) {
        this.editor = editor;
        this.label = new Label(parent, SWT.CENTER);
        this.label.setVisible(false);
        this.label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        this.label.setLayoutData(new FormData());
    }

    public void layout() {

        Rectangle compositeSize = editor.getNatTable().getBounds();
        int verticalBarWidth = editor.getNatTable().getVerticalBar() != null && editor.getNatTable().getVerticalBar().isVisible() ? editor.getNatTable().getVerticalBar().getSize().x : 0;
        int horizontalBarHeight = editor.getNatTable().getHorizontalBar() != null && editor.getNatTable().getHorizontalBar().isVisible() ? editor.getNatTable().getHorizontalBar().getSize().y : 0;
        String text;
        int firstRowPosition = 3;
        int rowPosition;
        int firstRow = editor.getNatTable().getRowIndexByPosition(firstRowPosition);
        // The bottom row position is read just above the horizontal scrollbar, when one is
        // visible.
        int lastRowPosition = editor.getNatTable().getRowPositionByY(compositeSize.y + compositeSize.height - 1 - horizontalBarHeight);
        // Clamped to the data size, so the range looked up below never lies past the last row.
        int lastRow = Math.min(editor.getData().size(), editor.getNatTable().getRowIndexByPosition(lastRowPosition));
        String loadingString = DialogsMessages.loadingRangePrefix;
        int firstRowRange = editor.getData().getRangeIndex(firstRow - 1);
        int lastRowRange = editor.getData().getRangeIndex(lastRow);

        // rows are loaded in ranges of 50000
        if (!editor.getData().isRangeLoaded(firstRowRange)) {
            rowPosition = firstRowPosition + (firstRowRange * 50000 - firstRow);
            // If both ends fall in one range or the last range is also unloaded, the text spans
            // both; for example, ranges 0 and 1 give 0...100000.
            if (firstRowRange == lastRowRange || !editor.getData().isRangeLoaded(lastRowRange)) {
                text = loadingString + (firstRowRange * 50000) + "..." + ((lastRowRange + 1) * 50000);
            } else {
                text = loadingString + (firstRowRange * 50000) + "..." + (firstRowRange * 50000 + 50000);
                // Only the first range is named, and lastRowPosition moves by the rows between
                // lastRow and that range's end, less 2, so the label's height stops near that
                // boundary.
                lastRowPosition += firstRowRange * 50000 + 50000 - lastRow - 2;
            }
        } else if (!editor.getData().isRangeLoaded(lastRowRange)) {
            // Example: firstRow 49990 with range 1 unloaded gives rowPosition 3 + (50000 - 49990)
            // = 13 and the text 50000...100000.
            rowPosition = firstRowPosition + (lastRowRange * 50000 - firstRow);
            text = loadingString + (lastRowRange * 50000) + "..." + (lastRowRange * 50000 + 50000);
        } else {
            // Both ranges are loaded, so the label is hidden and not repositioned.
            label.setVisible(false);
            return;
        }
        this.label.setText(text);

        int width = 0;
        // Sums the widths of every column after position 0, because the label starts right of
        // column 0.
        for (int col = 1; col < editor.getNatTable().getColumnCount(); col++) {
            width += editor.getNatTable().getColumnWidthByPosition(col);
        }
        // The top is the start of rowPosition, but never above compositeSize.x plus twice the
        // height of row position 2.
        int _startYOfLabel = Math.max(compositeSize.x + 2 * editor.getNatTable().getRowHeightByPosition(2), editor.getNatTable().getStartYOfRowPosition(rowPosition));
        FormData fd = (FormData) this.label.getLayoutData();
        int firstColumnWidth = editor.getNatTable().getColumnWidthByPosition(0);
        fd.left = new FormAttachment(0, firstColumnWidth);
        fd.top = new FormAttachment(0, _startYOfLabel);
        // Width and height are also limited to the visible area, leaving out the scrollbars.
        fd.width = Math.min(width - 1, compositeSize.width - verticalBarWidth - firstColumnWidth);
        fd.height = Math.min(compositeSize.height - _startYOfLabel - horizontalBarHeight, editor.getNatTable().getStartYOfRowPosition(lastRowPosition) - 1 - _startYOfLabel);
        this.label.setVisible(true);
        this.label.getParent().layout(true, true);
        // The listener is added only once, no matter how often layout() runs, so resize handlers
        // never pile up.
        if (!resizeListenerAdded) {
            resizeListenerAdded = true;
            this.label.getParent().addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    LoadingLabel.this.layout();
                }
            });
        }
    }

    public Label getLoadingLabel() {
        return label;
    }
}

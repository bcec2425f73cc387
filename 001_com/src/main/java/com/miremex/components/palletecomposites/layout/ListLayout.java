/*
 * Lays items out as a one-column list: getItemsLayout stacks the cells with no vertical gap,
 * getItemLayoutData stretches each cell across the width and drops invisible items from the
 * layout, getItemSize measures a cell from the item's name, and createItemPainter draws inside
 * that measured size. A cell's size follows its name, so sizes are not fixed.
 */
package com.miremex.components.palletecomposites.layout;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

/**
 * Shows the items as a list: one row per item, its 16 px icon followed by its name; the selected
 * or active item's row is highlighted.
 */
public class ListLayout extends GraphicsLayout {

	private static final int iconSize = 16;
	private static final int gap = 4;

	@Override
	public PaintListener createItemPainter(IGraphicsView view, IGraphicsItem item) {
		// The selected and activated items are read on every paint, so a repaint is enough to show
		// a change of either.
		return e -> {
			if (!item.isVisible())
				return;
			e.gc.setFont(PaletteConstants.DIALOG_FONT);
			Point size = getItemSize(item);
			boolean selected = item == view.getSelectedItem() || item == view.getActivatedItem();
			if (selected) {
				e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
				e.gc.fillRectangle(0, 0, size.x, size.y);
				e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			}
			// The active tool's icon replaces the item's own icon.
			Image icon = item == view.getActivatedItem() ? TOOL_ACTIVE_IMAGE : item.getImage(0);
			if (icon != null) {
				// Any icon is scaled to 16 by 16 and centred vertically, 4 px from the left.
				e.gc.drawImage(icon, 0, 0, icon.getBounds().width, icon.getBounds().height, gap, (size.y - iconSize) / 2, iconSize, iconSize);
			}
			// The text starts at 2*4+16 = 24 px, just after the icon and a gap.
			e.gc.drawText(item.getName(), 2 * gap + iconSize, (size.y - e.gc.getFontMetrics().getHeight()) / 2, true);
		};
	}

	@Override
	public Layout getItemsLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		return layout;
	}

	@Override
	public Object getItemLayoutData(IGraphicsItem item) {
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.exclude = !item.isVisible();
		return data;
	}

	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		return getItemLayoutData(item);
	}

	@Override
	public boolean isItemSizeFixed() {
		return false;
	}

	@Override
	public Point getItemSize(IGraphicsItem item) {
		GC gc = new GC(Display.getCurrent());
		try {
			gc.setFont(PaletteConstants.DIALOG_FONT);
			Point text = gc.textExtent(item.getName());
			// Example: a name 60 by 15 px gives a cell of 12+16+60 = 88 by max(16,15)+4 = 20 px.
			return new Point(3 * gap + iconSize + text.x, Math.max(iconSize, text.y) + gap);
		} finally {
			gc.dispose();
		}
	}
}

package com.miremex.components.palletecomposites.layout;

import com.miremex.ImageManager;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Layout;
import org.osgi.framework.FrameworkUtil;

/**
 * How a palette page shows its items: the layout of the item cells, each cell's layout data and
 * size, and the painter of an item.
 */
public abstract class GraphicsLayout {

	/** the icon of an item whose tool is active */
	protected static final Image TOOL_ACTIVE_IMAGE = ImageManager.getInstance(FrameworkUtil.getBundle(GraphicsLayout.class))
			.findImage("ToolActive", ImageManager.ImageType.TOOLBAR).createImage(); //$NON-NLS-1$

	public abstract PaintListener createItemPainter(IGraphicsView view, IGraphicsItem item);

	public abstract Layout getItemsLayout();

	public abstract Object getItemLayoutData(IGraphicsItem item);

	public abstract Object getItemCanvasLayoutData(IGraphicsItem item);

	/** Whether every item's cell has the size {@link #getItemSize(IGraphicsItem)} gives. */
	public abstract boolean isItemSizeFixed();

	public abstract Point getItemSize(IGraphicsItem item);
}

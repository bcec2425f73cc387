package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;

/**
 * An item of a palette page: its name, its images (by size index), its category, and what dragging
 * it from the palette does.
 */
public interface IGraphicsItem {

	String getName();

	Image getImage(int index);

	boolean isVisible();

	void setVisible(boolean visible);

	/** Whether choosing the item activates a drawing tool. */
	boolean isToolAccosiated();

	int getDragOperations();

	Object createDragData(IGraphicsPage page);

	String getCategory();

	void setCategory(String category);
}

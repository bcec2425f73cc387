package com.miremex.components.palletecomposites;

import java.util.ArrayList;
import java.util.List;

/**
 * A palette page holding its items in the order they were added, each under its category.
 */
public abstract class GraphicsPage implements IGraphicsPage {

	protected final List<IGraphicsItem> pageItems = new ArrayList<>();

	public void addItem(IGraphicsItem item, String category) {
		item.setCategory(category);
		pageItems.add(item);
	}
}

package com.miremex.components.palletecomposites;

/**
 * The palette view that shows the pages' items: the item selected in it, and the item whose tool
 * is active.
 */
public interface IGraphicsView {

	IGraphicsItem getSelectedItem();

	IGraphicsItem getActivatedItem();
}

package com.miremex.components.palletecomposites;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;

/**
 * A page of the palette: its items, laid out and painted by its layout.
 */
public interface IGraphicsPage {

	GraphicsLayout getLayout();
}

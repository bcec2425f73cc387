package com.miremex.engine.markup.material_handling;

import com.miremex.engine.markup.AbstractMarkup;

/**
 * The common type of the descriptors through which the material handling library serves the
 * engine's markup elements (conveyors, stations, cranes, racks, ...): the descriptor factory
 * creates each kind by its interface.
 */
public interface IMaterialMarkupLibraryDescriptor {

	/**
	 * Tells the descriptor the markup element it serves. The library's descriptors keep it; a markup
	 * element that answers for its own descriptor (a crane) has nothing to keep.
	 */
	default void setMarkup(AbstractMarkup markup) {
	}
}

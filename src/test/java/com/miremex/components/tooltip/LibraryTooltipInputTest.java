package com.miremex.components.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.library.Library;

class LibraryTooltipInputTest {

	@Test
	void aBuiltInLibraryLinksToItsHelpPage() {
		Library pedestrian = new Library();
		pedestrian.setJavaPackageName("com.miremex.libraries.pedestrian");
		pedestrian.setDescription("Pedestrian flows");
		Library own = new Library();
		own.setJavaPackageName("shop.blocks");

		LibraryTooltipInput input = new LibraryTooltipInput(pedestrian);
		assertTrue(input.getHTML().contains("> Pedestrian flows </div>"), input.getHTML());
		assertEquals("/com.miremex.help/html/pedestrian/reference/pl.html", input.getHelpURL());
		assertNull(new LibraryTooltipInput(own).getHelpURL());
		assertNull(new LibraryTooltipInput(own).getHTML());
	}
}

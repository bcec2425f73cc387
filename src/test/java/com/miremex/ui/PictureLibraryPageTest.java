/*
 * Loads the pictures palette page from a descriptor resource and reads its protected pageItems
 * through an anonymous subclass. It then checks each item as an active object palette item with
 * its name, its category and the agent type it carries.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.palletecomposites.IGraphicsItem;

/** The pictures palette page: a palette descriptor's pictures under their categories, their agent types in one model. */
class PictureLibraryPageTest {

	@Test
	void eachPictureIsAnAgentTypeOfTheDescriptorsModel() throws Exception {
		// Called first so that a display exists before the plug-in and the page are built.
		TestDisplay.get();
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		// The anonymous subclass only exposes pageItems, which the page has filled by the time its
		// constructor returns.
		var page = new PictureLibraryPage("/resources/pictures.xml") {
			List<IGraphicsItem> items() {
				return pageItems;
			}
		};
		List<ActiveObjectPaletteItem> items = page.items().stream().map(ActiveObjectPaletteItem.class::cast).toList();
		assertEquals(List.of("Person", "Truck"), items.stream().map(ActiveObjectPaletteItem::getName).toList());
		assertEquals(List.of("People", "Road Transport"), items.stream().map(ActiveObjectPaletteItem::getCategory).toList());
		assertEquals("Truck", items.get(1).getActiveObjectClass().getName());
		assertEquals("pictures", items.get(0).getActiveObjectClass().getModel().getName());
		// Both agent types come from the same model object, named pictures, rather than one model
		// per picture.
		assertSame(items.get(0).getActiveObjectClass().getModel(), items.get(1).getActiveObjectClass().getModel());
	}
}

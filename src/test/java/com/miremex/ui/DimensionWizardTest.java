package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;

/** The new-dimension wizard's checks and the dimension it makes on finish. */
class DimensionWizardTest {

	@Test
	void aSubdimensionTakesItsItemsFromItsSuperdimension() {
		Model model = new Model();
		Dimension color = DimensionWizard.createDimension("Color", false, "red, green blue", null);
		model.addModelElement(color);
		assertEquals(List.of("red", "green", "blue"), color.getItems().stream().map(DimensionItem::getName).toList());

		assertNotNull(DimensionWizard.check(model, "Color", false, "red", null)); // name taken
		assertNotNull(DimensionWizard.check(model, "Primary", false, "red pink", color)); // pink is no item of Color
		assertNotNull(DimensionWizard.check(model, "Primary", false, " ", null)); // no items
		assertNull(DimensionWizard.check(model, "Primary", false, "red blue", color));

		Dimension primary = DimensionWizard.createDimension("Primary", false, "red blue", color);
		assertTrue(primary.isSubDimension());
		assertSame(color, primary.getSuperDimensionReference().getElement());
		assertEquals(2, primary.getItemCount());
		assertSame(color.getItems().get(2), primary.getSuperDimensionItemReferences().get(1).getElement());

		Dimension years = DimensionWizard.createDimension("Years", true, " 2020..2030 ", null);
		assertEquals(DimensionTypeEnum.range, years.getType());
		assertEquals("2020..2030", years.getRange());
	}
}

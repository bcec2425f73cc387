/*
 * Drives the dimension wizard's static helpers and its page. createDimension builds a dimension
 * from a name, a range flag, item text and an optional superdimension; check returns an error
 * message, or null when the input is accepted. A subdimension's items must be items of its
 * superdimension, and each keeps a reference to the matching super item. The second test fills the
 * page's controls on a shell, watches page completion follow the check, then finishes.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;

/** The new-dimension wizard's checks, its page, and the dimension it makes on finish. */
class DimensionWizardTest {

	@Test
	void aSubdimensionTakesItsItemsFromItsSuperdimension() {
		Model model = new Model();
		// Commas and spaces both separate items, so "red, green blue" gives three.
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
		// Primary's items are red and blue; blue, its item 1, refers to Color's item 2.
		assertSame(color.getItems().get(2), primary.getSuperDimensionItemReferences().get(1).getElement());

		// With the range flag set, the text becomes a range trimmed of its surrounding spaces.
		Dimension years = DimensionWizard.createDimension("Years", true, " 2020..2030 ", null);
		assertEquals(DimensionTypeEnum.range, years.getType());
		assertEquals("2020..2030", years.getRange());
	}

	@Test
	void theWizardsPageMakesTheTypedSubdimension() throws Exception {
		HeadlessWizards.prepare();
		Model model = new Model();
		Dimension color = DimensionWizard.createDimension("Color", false, "red green blue", null);
		model.addModelElement(color);
		DimensionWizard wizard = new DimensionWizard(model, color);
		wizard.setDimensionName("Primary");
		wizard.addPages();
		DimensionPage page = (DimensionPage) wizard.getPages()[0];
		Shell shell = new Shell(TestDisplay.get());
		try {
			page.createControl(shell);
			List<Control> controls = List.of(page.getContent().getChildren());
			// Controls are found by position: the last is the item text and index 4 is the
			// superdimension combo, so reordering the page's controls breaks these lookups.
			Text items = (Text) controls.get(controls.size() - 1);
			// The combo starts on Color, the superdimension the wizard was opened with.
			assertEquals("Color", ((Combo) controls.get(4)).getText());
			// pink is not an item of Color, so the page stays incomplete until the text changes.
			items.setText("red pink");
			assertFalse(page.isPageComplete());
			items.setText("red blue");
			assertTrue(page.isPageComplete());
			assertTrue(wizard.performFinish());
		} finally {
			// The shell is disposed even if an assertion fails; the created dimension is read
			// afterwards.
			shell.dispose();
		}
		Dimension primary = wizard.getCreatedDimension();
		assertEquals("Primary", primary.getName());
		assertSame(color, primary.getSuperDimensionReference().getElement());
		assertEquals(List.of("red", "blue"), primary.getItems().stream().map(DimensionItem::getName).toList());
	}
}

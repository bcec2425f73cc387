package com.miremex.objectmodel.support.indication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;

/**
 * The name an imported table gets in the import dialog: the name of a model table is refused only when that table is
 * to be kept beside the imported one (overwriting replaces it); a name that is no identifier is always refused.
 */
class ElementNameValidationTest {

	@Test
	void aModelTablesNameIsRefusedOnlyWhenItIsKept() {
		Model model = new Model();
		MireMexDatabase database = model.getDatabase();
		DatabaseTable existing = new DatabaseTable();
		existing.setName("orders");
		database.addModelElement(existing);
		DatabaseTable imported = new DatabaseTable();
		imported.setName("ORDERS");

		assertFalse(ElementNameValidation.elementNameValidation("orders", imported, database, true).isOK());
		assertTrue(ElementNameValidation.elementNameValidation("orders", imported, database, false).isOK());
		assertTrue(ElementNameValidation.elementNameValidation("orders2", imported, database, true).isOK());
		assertFalse(ElementNameValidation.elementNameValidation("2orders", imported, database, false).isOK());
	}
}

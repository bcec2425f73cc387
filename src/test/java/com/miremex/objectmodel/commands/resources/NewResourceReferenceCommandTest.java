package com.miremex.objectmodel.commands.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;

/**
 * The Excel file a model's database is exported to, as the database properties dialog sets it: the model gains the
 * file as a resource (a second setting of the same path reuses it), and undo takes file and resource away.
 */
class NewResourceReferenceCommandTest {

	@Test
	void theExportFileBecomesAResourceOfTheModel(@TempDir Path folder) {
		Model model = new Model();
		model.setModelFolder(folder.toString());
		MireMexDatabase database = model.getDatabase();
		NewResourceReferenceCommand command = new NewResourceReferenceCommand(database, "Export excel file path", "out/tables.xlsx");
		command.execute();
		assertEquals("tables.xlsx", database.getExportExcelFileName());
		assertEquals(1, model.getResources().size());

		NewResourceReferenceCommand again = new NewResourceReferenceCommand(database, "Export excel file path", "out/tables.xlsx");
		again.execute();
		assertEquals(1, model.getResources().size());
		assertSame(model.getResources().get(0), database.getExportExcelResource());

		again.undo();
		command.undo();
		assertNull(database.getExportExcelFileName());
		assertEquals(0, model.getResources().size());
	}
}

package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.eclipse.jface.wizard.IWizardPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.ModelDatabaseManager;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;

/**
 * The new database table wizard (as NewDatabaseTableAction opens it): only an import goes on to the tables page,
 * which is not complete before a table is picked; finishing with the first option makes the empty table.
 */
class TableImportWizardTest {

	@Test
	void finishingOnTheFirstPageMakesAnEmptyTable(@TempDir Path folder) throws Exception {
		HeadlessWizards.prepare();
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		Model model = new Model();
		model.setModelFolder(folder.toString());
		NewDatabaseTableModel newTable = new NewDatabaseTableModel(model, null, null);
		TableImportWizard wizard = new TableImportWizard(newTable);
		wizard.addPages();
		IWizardPage options = wizard.getPages()[0];

		newTable.setMode(ImportMode.IMPORT_TABLES);
		assertSame(wizard.getPages()[1], wizard.getNextPage(options));
		assertFalse(wizard.getPages()[1].isPageComplete()); // no table picked yet
		newTable.setMode(ImportMode.EMPTY_TABLE);
		assertNull(wizard.getNextPage(options));

		wizard.performFinish();
		newTable.buildCommand().execute();
		assertEquals(java.util.List.of(newTable.getCreatedTable()), model.getDatabase().getTables());
		MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
	}
}

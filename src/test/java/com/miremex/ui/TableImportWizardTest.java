/*
 * The first test prepares headless wizards, registers the database manager class and drives the
 * page flow by setting the mode on the NewDatabaseTableModel that the wizard shares. It then
 * checks that the command built after finishing adds only the created table, and shuts down the
 * model's database. The second test starts a plugin on proxy bundle objects when none is running,
 * builds the import panel on a shell and checks that disposing the shell also disposes the panel's
 * warning image.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.miremex.application.MireMexUIPlugin;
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
		// Registers the database manager class so that getDatabaseManager at the end finds a
		// manager for the model.
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		Model model = new Model();
		model.setModelFolder(folder.toString());
		// The wizard and the test share this object; the mode set on it decides what getNextPage
		// returns for the options page.
		NewDatabaseTableModel newTable = new NewDatabaseTableModel(model, null, null);
		TableImportWizard wizard = new TableImportWizard(newTable);
		wizard.addPages();
		IWizardPage options = wizard.getPages()[0];

		newTable.setMode(ImportMode.IMPORT_TABLES);
		assertSame(wizard.getPages()[1], wizard.getNextPage(options));
		assertFalse(wizard.getPages()[1].isPageComplete()); // no table picked yet
		newTable.setMode(ImportMode.EMPTY_TABLE);
		// With the empty-table mode there is no next page, so finishing happens on the first page.
		assertNull(wizard.getNextPage(options));

		wizard.performFinish();
		newTable.buildCommand().execute();
		// The table appears once the command from buildCommand has run; the assertion requires it
		// to be the only table.
		assertEquals(java.util.List.of(newTable.getCreatedTable()), model.getDatabase().getTables());
		// Shuts down the database the manager opened for the model, if any, before the temporary
		// folder is removed.
		MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
	}

	@Test
	void closingTheShellOfTheTablesPanelReleasesItsWarningImage(@TempDir Path folder) throws Exception {
		Display display = TestDisplay.get();
		// The proxies answer only getSymbolicName and getBundle; every other call returns null.
		if (MireMexUIPlugin.getDefault() == null || MireMexUIPlugin.getDefault().getBundle() == null) {
			// the panel finds its icons by the editor bundle's name
			Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
					(p, m, a) -> m.getName().equals("getSymbolicName") ? MireMexUIPlugin.ID : null);
			new MireMexUIPlugin().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
		}
		Model model = new Model();
		model.setModelFolder(folder.toString());
		Shell shell = new Shell(display);
		// The consumer of picked tables does nothing, since only the image is checked.
		new TableImportPanel(shell, new NewDatabaseTableModel(model, null, null).getImportHelper(), tables -> {
		});
		Image warning = TestDisplay.controls(shell, Label.class).stream().map(Label::getImage).filter(Objects::nonNull)
				.findFirst().get();

		shell.dispose();
		// The image is disposed together with the shell, so the panel frees it when its shell is
		// disposed.
		assertTrue(warning.isDisposed());
	}
}

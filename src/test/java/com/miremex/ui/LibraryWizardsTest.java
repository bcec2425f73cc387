/*
 * Drives two library wizards with no user: each test builds a model through model(), adds the
 * wizard's pages, creates the first page's control in a throwaway Shell, types into the page's
 * Text children and checks page completion and the finish result. The Shell is disposed in
 * finally, so the widgets are released even when an assertion fails. texts() relies on child
 * order, so index 0 and 1 are the first and second Text fields as the page lays them out.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;

/** The new library wizard's name and description page, and the library export wizard's page. */
class LibraryWizardsTest {

	@Test
	void aNewLibraryTakesTheTypedNameUnlessTheModelHasIt() throws Exception {
		Model model = model();
		LibraryWizard wizard = new LibraryWizard(model);
		wizard.setLibraryName("Conveyors");
		wizard.addPages();
		NewLibraryWizardPage page = (NewLibraryWizardPage) wizard.getPages()[0];
		Shell shell = new Shell(TestDisplay.get());
		try {
			page.createControl(shell);
			List<Text> texts = texts((Composite) page.getControl());
			assertEquals("Conveyors", texts.get(0).getText());
			// The new model already holds an element named Main (its main agent type), so this
			// name clashes and the page must report itself incomplete.
			texts.get(0).setText("Main");
			assertFalse(page.isPageComplete());
			texts.get(0).setText("Belts");
			texts.get(1).setText("Belts and rollers");
			assertEquals(UiStrings.libraryPageDescription, page.getDescription(), "the header keeps the page's description");
			assertTrue(page.isPageComplete());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		// These are read after the shell is disposed, so performFinish must already have copied
		// the name and description out of the widgets.
		assertEquals("Belts", wizard.getLibrary().getName());
		assertEquals("Belts and rollers", wizard.getLibrary().getDescription());
	}

	@Test
	void theExportGoesToTheTypedJarWithTheCheckedOptions() throws Exception {
		Model model = model();
		Library library = new Library();
		library.setName("My Lib-2");
		model.addModelElement(library);
		LibraryExportWizardPage wizard = new LibraryExportWizardPage(library);
		wizard.addPages();
		LibraryWizardPage page = (LibraryWizardPage) wizard.getPages()[0];
		Shell shell = new Shell(TestDisplay.get());
		try {
			page.createControl(shell);
			Composite control = (Composite) page.getControl();
			Text path = texts(control).get(0);
			// The default path lies in the model folder, and the name keeps only its letters and
			// digits: "My Lib-2" becomes MyLib2.jar.
			assertEquals(new File(model.getModelFolder(), "MyLib2.jar").getPath(), path.getText());
			// A path of only whitespace counts as empty.
			path.setText(" ");
			assertFalse(page.isPageComplete());
			path.setText("/tmp/belts.jar");
			assertTrue(page.isPageComplete());
			Button javadoc = List.of(control.getChildren()).stream().filter(Button.class::isInstance).map(Button.class::cast)
					.filter(b -> b.getText().equals(Messages.javadocOption)).findFirst().get();
			// In SWT, setSelection fires no Selection event, so the listener is notified by hand;
			// the expected value is read back afterwards instead of assumed, since the box may
			// start either checked or not.
			javadoc.setSelection(!javadoc.getSelection());
			javadoc.notifyListeners(SWT.Selection, null);
			boolean chosen = javadoc.getSelection();
			assertTrue(wizard.performFinish());
			assertEquals("/tmp/belts.jar", wizard.getExportPath());
			assertEquals(chosen, wizard.getSetting(LibraryExportWizardPage.OPTION_JAVADOC));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The null check keeps the plugin from being constructed again when an earlier test already
	 * made it.
	 */
	private static Model model() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		return ModelFactory.createModel("Shop", "/models/shop", null);
	}

	/**
	 * Only direct children are scanned, in creation order, so Text fields inside nested composites
	 * are not found.
	 */
	private static List<Text> texts(Composite composite) {
		return List.of(composite.getChildren()).stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
	}
}

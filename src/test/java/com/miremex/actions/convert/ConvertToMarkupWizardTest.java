/*
 * Drives the first page of the CAD conversion wizard on a real SWT shell. A DXF file in a
 * temporary folder gives two lines on a shown layer and one on a hidden layer. The test reads the
 * figure count label and the kind list, picks a kind, clicks a layer's checkbox, and then compares
 * the page's state with what the wizard holds after finishing.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.ui.ConvertPage;
import com.miremex.ui.ConvertToMarkupWizard;
import com.miremex.ui.DataSourceInfo;
import com.miremex.ui.ElementType;
import com.miremex.ui.ObservableState;
import com.miremex.ui.TestDisplay;

/** The CAD conversion wizard's page: the layers to convert (the shown ones at first), their figure count and the markup kind. */
class ConvertToMarkupWizardTest {

	@Test
	void theCheckedLayersAndTheChosenKindAreWhatTheWizardGives(@TempDir Path dir) throws Exception {
		Shell shell = new Shell(TestDisplay.get());
		// The plugin is created only when no default instance exists yet, so tests in one run
		// share the first.
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Path file = dir.resolve("plan.dxf");
		// In these DXF pairs, code 8 names the layer, and 10/20 and 11/21 give each LINE's start
		// and end coordinates.
		Files.writeString(file, String.join("\n", "0", "SECTION", "2", "ENTITIES",
				"0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "100", "21", "0",
				"0", "LINE", "8", "walls", "10", "0", "20", "10", "11", "100", "21", "10",
				"0", "LINE", "8", "belts", "10", "0", "20", "0", "11", "0", "21", "40",
				"0", "ENDSEC", "0", "EOF", ""));
		CADDrawing drawing = new CADDrawing();
		drawing.setResourceReference(new ResourceReference(null, file.toString()));
		// walls is shown and belts hidden, so at first only walls is checked and the count is its
		// 2 lines.
		drawing.getLayers().add(new CADDrawing.CADLayer("walls", true, null));
		drawing.getLayers().add(new CADDrawing.CADLayer("belts", false, null));
		new Level().addModelElement(drawing);
		ConvertToMarkupWizard wizard = new ConvertToMarkupWizard(drawing);
		wizard.addPages();
		ConvertPage page = (ConvertPage) wizard.getPages()[0];
		try {
			page.createControl(shell);
			Composite panel = (Composite) page.getControl();
			// Controls are found by kind and position among the panel's descendants, so adding or
			// reordering labels shifts these indices.
			Label count = TestDisplay.controls(panel, Label.class).get(3);
			assertEquals("2", count.getText());
			CCombo kinds = TestDisplay.controls(panel, CCombo.class).get(0);
			assertEquals(List.of("Path", "Road", "Conveyor", "Rail", "Wall"), List.of(kinds.getItems()));
			kinds.select(4);
			// select() sends no event, so the Selection listener is fired by hand to make Wall the
			// chosen kind.
			kinds.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());

			Table layers = TestDisplay.controls(panel, Table.class).get(0);
			Event click = new Event(); // on the belts row, before the table selects it
			click.x = layers.getItem(1).getBounds().x + 1;
			click.y = layers.getItem(1).getBounds().y + 1;
			layers.notifyListeners(org.eclipse.swt.SWT.MouseDown, click); // belts checked
			// Checking belts adds its one line: 2 + 1 = 3.
			assertEquals("3", count.getText());

			ObservableState state = page.getState();
			assertEquals(List.of("walls", "belts"), state.names.getValue());
			assertEquals(ElementType.LINE, state.model.getValue());
			assertEquals(DataSourceInfo.WALL, state.dataSource.getValue());
			assertEquals(3, state.timestamp.getValue());
			assertTrue(wizard.performFinish());
			assertEquals(state, wizard.getModel());
		} finally {
			// Disposing the shell in finally frees the page's controls even when an assertion
			// fails.
			shell.dispose();
		}
	}
}

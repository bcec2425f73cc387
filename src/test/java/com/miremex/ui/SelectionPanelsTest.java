/*
 * Each test builds a database panel on a shell, finds its widgets by type with
 * TestDisplay.controls and changes them as a user would. It then reads what the panel reports
 * through the objects it was given: a map of parameters to checked states, or a set of selected
 * tables, together with a status consumer whose latest entry is the panel's current verdict. check
 * is needed because setChecked alone raises no event. model ensures a plugin instance exists
 * before a model is built.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/** The database panels that make a table of an agent type's parameters and a group of chosen tables. */
class SelectionPanelsTest {

	@Test
	void anAgentTypesTableIsOfferedUnderItsNameWithItsParameters() throws Exception {
		Model model = model();
		ActiveObjectClass truck = new ActiveObjectClass();
		truck.setName("DeliveryTruck");
		for (String name : new String[] { "capacity", "speed" }) {
			Parameter parameter = new Parameter();
			parameter.setName(name);
			truck.addModelElement(parameter);
		}
		model.addModelElement(truck);
		DatabaseTable taken = new DatabaseTable();
		// The panel derives delivery_truck from DeliveryTruck; with that name taken by this table,
		// it proposes delivery_truck1.
		taken.setName("delivery_truck");
		model.getDatabase().addModelElement(taken);
		Map<Parameter, Boolean> states = new HashMap<>();
		List<IStatus> statuses = new ArrayList<>();
		Shell shell = new Shell(TestDisplay.get());
		try {
			ActiveObjectSelector panel = new ActiveObjectSelector(shell, model, states, null, null, statuses::add);
			Text name = TestDisplay.controls(panel, Text.class).get(0);
			assertEquals("delivery_truck1", name.getText());
			// The panel puts every parameter of the agent type into the map as checked when it
			// opens.
			assertEquals(Map.of(truck.getParameters().get(0), true, truck.getParameters().get(1), true), states);
			Table parameters = TestDisplay.controls(panel, Table.class).get(0);
			// Row 1 is the second parameter, speed; unchecking it sets its entry to false.
			check(parameters, 1, false);
			assertEquals(false, states.get(truck.getParameters().get(1)));
			// Typing the name that is already taken makes the panel's latest status an error.
			name.setText("delivery_truck");
			assertEquals(IStatus.ERROR, statuses.get(statuses.size() - 1).getSeverity());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aGroupWithoutTablesIsAWarning() throws Exception {
		Model model = model();
		DatabaseTable orders = new DatabaseTable();
		orders.setName("orders");
		model.getDatabase().addModelElement(orders);
		Set<AbstractDatabaseTable<?>> selected = new HashSet<>();
		List<IStatus> statuses = new ArrayList<>();
		Shell shell = new Shell(TestDisplay.get());
		try {
			new DatabaseTableSelectionPanel(shell, model, null, selected, statuses::add);
			// A group name with no tables checked gives a warning, not an error; checking orders
			// puts it into selected, and the latest status becomes OK.
			TestDisplay.controls(shell, Text.class).get(0).setText("sales");
			assertEquals(IStatus.WARNING, statuses.get(statuses.size() - 1).getSeverity());
			Table tables = TestDisplay.controls(shell, Table.class).get(0);
			check(tables, 0, true);
			assertEquals(Set.of(orders), selected);
			assertTrue(statuses.get(statuses.size() - 1).isOK());
		} finally {
			shell.dispose();
		}
	}

	/** Checks or unchecks the table's row as a click on its check box does. */
	private static void check(Table table, int row, boolean checked) {
		// setChecked alone notifies no listener, so a Selection event with detail CHECK and the
		// row as its item is sent, as a real click on the check box would send it.
		table.getItem(row).setChecked(checked);
		Event click = new Event();
		click.detail = SWT.CHECK;
		click.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, click);
	}

	private static Model model() throws Exception {
		// Creates a plugin instance only when getDefault has none, so repeated calls build no
		// second one.
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		return new Model();
	}
}

/*
 * Checks that the new-database-group action is enabled when the model's database is selected. Each
 * run adds one group, the second under a numbered name, and an undo takes back only the last.
 */
package com.miremex.actions.createnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

/** Create New Database Group in the model tree's menu: a group under a free name, one undo. */
class NewDatabaseGroupActionTest {

	@Test
	void aGroupIsMadeInTheSelectedModelsDatabase() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model model = new Model();
		model.setName("Warehouse");
		NewDatabaseGroupAction action = new NewDatabaseGroupAction();
		// The provider only serves as the event's source; none of its methods does anything.
		ISelectionProvider tree = new ISelectionProvider() {
			public void addSelectionChangedListener(ISelectionChangedListener l) {}
			public ISelection getSelection() { return null; }
			public void removeSelectionChangedListener(ISelectionChangedListener l) {}
			public void setSelection(ISelection s) {}
		};
		action.selectionChanged(new SelectionChangedEvent(tree, new StructuredSelection(model.getDatabase())));
		assertTrue(action.isEnabled());

		action.run();
		// Run twice: the first group takes input, and the second, finding that name used, takes
		// input1.
		action.run();
		List<String> names = model.getDatabase().getGroups().stream().map(OMDatabaseGroup::getName).toList();
		assertEquals(List.of("input", "input1"), names);

		// Each run is its own command, so one undo removes only input1.
		MiremexWorkspace.getCommandStack().undo();
		assertEquals(List.of("input"), model.getDatabase().getGroups().stream().map(OMDatabaseGroup::getName).toList());
	}
}

/*
 * Checks the model tree's content provider on an agent type holding a decision, a return and a
 * database table. It then checks that DeleteCommand takes the decision out of the children and
 * that undo restores it at its former first position.
 */
package com.miremex.views.modeltree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.views.modeltree.commands.DeleteCommand;

class ModelTreeViewTest {

	@Test
	void aDeletedElementLeavesTheTreeAndUndoPutsItBackInItsPlace() {
		ActiveObjectClass agent = new ActiveObjectClass();
		Decision decision = new Decision();
		Return done = new Return();
		DatabaseTable table = new DatabaseTable();
		agent.addModelElement(decision);
		agent.addModelElement(done);
		agent.addModelElement(table);
		table.addModelElement(new DatabaseColumn());
		ModelTreeViewContentProvider tree = new ModelTreeViewContentProvider();
		// Children come back in the order they were added.
		assertArrayEquals(new Object[] { decision, done, table }, tree.getElements(agent));
		// The table holds a column yet still reports no children.
		assertFalse(tree.hasChildren(table), "database tables are leaves");
		assertSame(agent, tree.getParent(done));

		DeleteCommand delete = new DeleteCommand(decision);
		delete.execute();
		assertArrayEquals(new Object[] { done, table }, tree.getChildren(agent));
		delete.undo();
		// Undo puts the decision back at index 0 instead of appending it.
		assertArrayEquals(new Object[] { decision, done, table }, tree.getChildren(agent));
	}
}

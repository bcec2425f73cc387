/*
 * Checks clearStack with a list of closed models. It builds undo history on one stack that mixes
 * commands on an open model and on a closed one, including a compound command that touches both.
 * It undoes the last command to leave a redo entry and then clears for the closed model. The test
 * expects the redo entry gone, only the open model's create command left to undo, and the closed
 * model's elements left as they stand rather than reverted.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandStackClearTest {

    /** Closing models (CloseAction) drops their undo and redo history and keeps the other models' */
    @Test
    void closedModelsLoseOnlyTheirCommands() {
        Model closed = new Model();
        Model open = new Model();
        ActiveObjectClass a = new ActiveObjectClass();
        a.setName("A");
        ActiveObjectClass b = new ActiveObjectClass();
        b.setName("B");
        BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
        stack.execute(PropertyChangeCommandFactory.createCreateCommand(open, b));
        // Taken right after the first execute so it can be compared by identity once the stack is
        // cleared.
        ICommand kept = stack.getUndoCommand();
        stack.execute(PropertyChangeCommandFactory.createCreateCommand(closed, a));
        stack.execute(PropertyChangeCommandFactory.createCommand(a, "Name", "A2"));
        // Touches the open model's b and the closed model's a. The assertions show it does not
        // survive the clear.
        CompoundCommand both = new CompoundCommand("Rename both");
        both.addCommand(PropertyChangeCommandFactory.createCommand(b, "Name", "B2"));
        both.addCommand(PropertyChangeCommandFactory.createDeleteCommand(a));
        stack.execute(both);
        // Moves the compound to the redo side. Undoing it also restores a, which the delete had
        // removed.
        stack.undo();

        stack.clearStack(List.of(closed));

        assertFalse(stack.canRedo());
        assertSame(kept, stack.getUndoCommand());
        // The open model's create is the only entry left, so one undo empties the stack.
        stack.undo();
        assertFalse(stack.canUndo());
        // The creation of a was dropped from the stack, not undone, so a stays in the closed
        // model.
        assertTrue(closed.getChildren().contains(a));
    }
}

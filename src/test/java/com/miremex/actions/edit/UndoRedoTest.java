/*
 * Tests undo and redo on the workspace command stack with a rename followed by a delete. After
 * each stack change, a listener records which commands are offered to undo and redo, as the Edit
 * actions' labels would show them. The listener is removed before the final check, so later stack
 * use adds nothing to the list.
 */
package com.miremex.actions.edit;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Edit > Undo and Redo: the actions follow the active part's command stack through CommandStackManager, which
 * registers on the workbench's active page, so they can't be made here; their steps on the workspace's stack follow.
 */
class UndoRedoTest {

    @Test
    void aRenameAndADeleteAreUndoneAndRedoneInTurn() {
        if (MireMexUIPlugin.getDefault() == null) {
            new MireMexUIPlugin();
        }
        // Constructing UndoAction fails in its class initialisation, so the workbench message is
        // read from the cause of the ExceptionInInitializerError.
        Throwable noWorkbench = assertThrows(ExceptionInInitializerError.class, UndoAction::new).getCause();
        assertEquals("Workbench has not been created yet.", noWorkbench.getMessage());

        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter speed = new Parameter();
        speed.setName("speed");
        Parameter load = new Parameter();
        load.setName("load");
        main.addModelElement(speed);
        main.addModelElement(load);
        ICommandStack<ICommand> stack = MiremexWorkspace.getCommandStack();
        stack.clearStack(); // other tests' commands
        List<String> labels = new ArrayList<>(); // what the actions' stackChanged shows: the command to undo, to redo
        // Only stackChanged records anything; the start and end of execution are ignored.
        ICommandStackListener actions = new ICommandStackListener() {
            public void startExecution() {
            }

            public void endExecution() {
            }

            public void stackChanged() {
                // Each entry is "undo | redo", with "-" standing in when the stack can't go that
                // way.
                labels.add((stack.canUndo() ? stack.getUndoCommand().getCommandName() : "-") + " | "
                        + (stack.canRedo() ? stack.getRedoCommand().getCommandName() : "-"));
            }
        };
        stack.addCommandStackListener(actions);

        // The rename of speed to velocity is wrapped in a compound "Refactoring" command. Its name
        // is formatted before the rename runs, so the label keeps 'speed'.
        stack.execute(new RenameCommand(CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring",
                RenameCommand.createRenameOperations(speed, "velocity", null)), RenameCommand.formatCommandName(speed)));
        stack.execute(new DeleteAction().createCompoundDeleteCommand(List.of(load)));
        assertEquals(List.of(speed), main.getChildren());

        stack.undo(); // UndoAction.run
        assertEquals(List.of(speed, load), main.getChildren());
        // The second undo reverts the rename, leaving the delete to redo after it.
        stack.undo();
        assertEquals("speed", speed.getName());
        // The redo reapplies only the rename, so load stays in main.
        stack.redo(); // RedoAction.run
        assertEquals("velocity", speed.getName());
        assertSame(main, load.getParent());
        stack.removeCommandStackListener(actions);
        // The five entries trace the stack: the rename gives "rename | -", the delete gives
        // "Delete | -", the first undo gives "rename | Delete", the second undo gives "- |
        // rename", and the redo gives "rename | Delete".
        String rename = "Rename " + speed.getObjectTypeName() + " 'speed'", delete = "Delete";
        assertEquals(List.of(rename + " | -", delete + " | -", rename + " | " + delete, "- | " + rename,
                rename + " | " + delete), labels);
    }
}

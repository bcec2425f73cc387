/*
 * Exercises PropertyChangeCommandFactory, PropertyChangeCommand and ElementPropertyChangeCommand
 * against a BasicCommandStack. It covers changes named by display name and by constant name, a
 * change over a StructuredSelection, create and delete commands grouped in a CompoundCommand, and
 * a setter whose parameter type differs from the getter's return type. Each case executes, undoes
 * and, where relevant, redoes, checking the elements after every step.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PropertyChangeCommandTest {

    @Test
    void changePropertyUndoAndRedo() {
        Model model = new Model();
        model.setName("m");
        BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
        List<Object> told = new ArrayList<>();
        // Logs the new value of each event to show that execute, undo and redo each fire one
        // change.
        model.addPropertyChangeListener(e -> told.add(e.getNewValue()));

        stack.execute(PropertyChangeCommandFactory.createCommand(model, "Java Package Name", "com.example"));
        assertEquals("com.example", model.getJavaPackageName());
        // The display name and the constant name reach the same property.
        assertEquals("com.example", model.getPropertyValue("JAVA_PACKAGE_NAME"));
        stack.undo();
        // Undo brings back the new model's earlier value, null.
        assertNull(model.getJavaPackageName());
        assertTrue(stack.canRedo());
        stack.redo();
        assertEquals("com.example", model.getJavaPackageName());
        // Three events in order: the set, the undo back to null, and the redo.
        assertEquals(Arrays.asList("com.example", null, "com.example"), told);

        // An unknown property name fails when the command is created, before anything reaches the
        // stack.
        assertThrows(IllegalArgumentException.class, () -> PropertyChangeCommandFactory.createCommand(model, "No Such", 1));
    }

    @Test
    void compoundChangeIsUndoneAsOne() {
        Model model = new Model();
        ActiveObjectClass agent = new ActiveObjectClass();
        agent.setName("Agent");
        Parameter first = new Parameter();
        first.setName("speed");
        first.setDefaultValue(new CodeValue("1"));
        Parameter second = new Parameter();
        second.setName("size");

        BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
        // Three creates held as one stack entry, named by the compound.
        CompoundCommand create = new CompoundCommand("Create agent command");
        create.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, agent));
        create.addCommand(PropertyChangeCommandFactory.createCreateCommand(agent, first));
        create.addCommand(PropertyChangeCommandFactory.createCreateCommand(agent, second));
        stack.execute(create);
        // Parameters appear in the order their create commands ran.
        assertEquals(List.of(first, second), agent.getParameters());
        assertEquals("Create agent command", stack.getUndoCommand().getCommandName());

        // one change over a selection of two parameters
        stack.execute(PropertyChangeCommandFactory.createCommand(new StructuredSelection(List.of(first, second)), "DEFAULT_VALUE", new CodeValue("5")));
        assertEquals("5", first.getDefaultValue().getCode());
        assertEquals("5", second.getDefaultValue().getCode());
        stack.undo();
        assertEquals("1", first.getDefaultValue().getCode());
        // Undo puts back each parameter's own earlier value: "1" for the first, and no value at
        // all for the second.
        assertNull(second.getDefaultValue());

        // deleting puts the element back in its place on undo
        stack.execute(PropertyChangeCommandFactory.createDeleteCommand(first));
        assertEquals(List.of(second), agent.getParameters());
        stack.undo();
        // The first parameter returns ahead of the second, not at the end.
        assertEquals(List.of(first, second), agent.getParameters());

        // This undo reverses the compound create in one step. The selection change and the delete
        // were already undone, and the delete execution cleared the redo side.
        stack.undo();
        assertTrue(model.getActiveObjectClasses().isEmpty());
        assertTrue(agent.getParameters().isEmpty());
        stack.redo();
        assertEquals(List.of(agent), model.getActiveObjectClasses());
        // Redo recreates the agent and both parameters in their original order.
        assertEquals(List.of(first, second), agent.getParameters());
    }

    @Test
    void aSelectionChangesUnderThePropertysDisplayName() {
        // as the lock actions build it: a selection and the name the user sees
        Rectangle rectangle = new Rectangle();
        Group group = new Group();
        // One command locks two different shape types through the display name.
        PropertyChangeCommand lock = new PropertyChangeCommand(new StructuredSelection(List.of(rectangle, group)), "Lock Shape", true);
        lock.execute();
        assertTrue(rectangle.isLock() && group.isLock());
        lock.undo();
        // Both were unlocked before, and undo restores that for each.
        assertFalse(rectangle.isLock() || group.isLock());
    }

    @Test
    void aSetterTakingTheOMInterfaceOfItsGettersType() {
        // as DeleteAction clears the agent type of an experiment: getter ActiveObjectClass, setter OMActiveObjectClass
        ActiveObjectClass agent = new ActiveObjectClass();
        com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment simulation = new com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment();
        simulation.setActiveObjectClass(agent);
        ICommand clear = new ElementPropertyChangeCommand(simulation, "Active Object Class", null);
        clear.execute();
        assertNull(simulation.getActiveObjectClass());
        clear.undo();
        // Undo restores the very same agent instance, not an equal copy.
        assertSame(agent, simulation.getActiveObjectClass());
    }
}

/*
 * Builds small models in memory and renames elements with RenameCommand.createRenameOperations. It
 * wraps the resulting operations in a compound command named "Refactoring" and runs them on the
 * workspace's command stack. Each test then checks which code fields changed and which stayed as
 * they were. The first two tests also check that one undo restores everything, and the first
 * checks that one redo reapplies it. The cases are a variable, an agent type and a parameter, each
 * referenced from several kinds of code fields.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Rename with references, as RenameAction.performRename runs it (without the preview): the
 * variable's name changes with the code naming it, strings, comments, other agents' own
 * variables of that name aside; one undo and one redo.
 */
class RenameCommandTest {

    /**
     * Sets the name before adding the element to the container. The container must implement
     * IContainer, or the cast throws ClassCastException. The element is returned with its own type
     * so callers can keep it.
     */
    private static <T extends AbstractModelElement> T add(AbstractModelElement container, T element, String name) {
        element.setName(name);
        ((com.miremex.objectmodel.elements.IContainer) container).addModelElement(element);
        return element;
    }

    @Test
    void renamesAVariableWithItsReferencesInCodeAndUndoesAsOne() {
        Model model = new Model();
        model.setName("Supply");
        ActiveObjectClass main = add(model, new ActiveObjectClass(), "Main");
        ActiveObjectClass truck = add(model, new ActiveObjectClass(), "Truck");
        PlainVariable count = add(main, new PlainVariable(), "count");
        count.setInitialValue(new CodeValue("0"));
        Event tick = add(main, new Event(), "tick");
        // "count" appears three times: as code, inside a string and in a comment. renamedTick
        // shows that only the code occurrences change.
        String tickCode = "count++; traceln(\"count \" + count); // count";
        tick.setAction(tickCode);
        Parameter speed = add(truck, new Parameter(), "speed");
        // A qualified reference to Main's variable from another agent type.
        speed.setDefaultValue(new CodeValue("main.count * 2"));
        // Truck's own variable of the same name, which the rename must leave alone.
        add(truck, new PlainVariable(), "count");
        Event load = add(truck, new Event(), "load");
        load.setAction("count = 1;");
        EmbeddedObject trucks = add(main, new EmbeddedObject(OM8.newClassReference(truck)), "trucks");
        // This parameter value belongs to an embedded object inside Main, so its "count" names
        // Main's variable and is renamed.
        trucks.getParamValues().get(0).setValue(new CodeValue("count + 1"));

        // A variable can be renamed with its references, while a model only gets a plain rename.
        assertEquals(RenameAbility.RENAME_WITH_REFERENCES, RenameAbility.get(count));
        assertEquals(RenameAbility.SIMPLE_RENAME, RenameAbility.get(model));
        List<SimplePropertyChangeOperation> operations = RenameCommand.createRenameOperations(count, "total", null);
        // Four operations, matching the four values the assertions below see change: the name, the
        // tick action, the speed default and the trucks parameter value. The list is printed if
        // the count differs.
        assertEquals(4, operations.size(), operations.toString());
        String name = RenameCommand.formatCommandName(count);
        MiremexWorkspace.getCommandStack().execute(new RenameCommand(
                CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring", operations), name));

        String renamedTick = "total++; traceln(\"count \" + total); // count";
        assertEquals("total", count.getName());
        assertEquals(renamedTick, tick.getAction());
        assertEquals("main.total * 2", speed.getDefaultValue().getCode());
        assertEquals("total + 1", trucks.getParamValues().get(0).getValue().getCode());
        assertEquals("count = 1;", load.getAction()); // the truck's own count

        // A single undo reverses all four changes at once.
        MiremexWorkspace.getCommandStack().undo();
        assertEquals("count", count.getName());
        assertEquals(tickCode, tick.getAction());
        assertEquals("main.count * 2", speed.getDefaultValue().getCode());
        assertEquals("count + 1", trucks.getParamValues().get(0).getValue().getCode());

        MiremexWorkspace.getCommandStack().redo();
        assertEquals("total", count.getName());
        assertEquals(renamedTick, tick.getAction());
        assertEquals("total + 1", trucks.getParamValues().get(0).getValue().getCode());
    }

    @Test
    void renamesAnAgentTypeInTheCodeOfTheWholeModelAndInItsPopulations() {
        Model model = new Model();
        model.setName("Supply");
        ActiveObjectClass main = add(model, new ActiveObjectClass(), "Main");
        ActiveObjectClass truck = add(model, new ActiveObjectClass(), "Truck");
        EmbeddedObject trucks = add(main, new EmbeddedObject(OM8.newClassReference(truck)), "trucks");
        Event dispatch = add(main, new Event(), "dispatch");
        // The type in the loop header is renamed, but the one in the comment is not.
        dispatch.setAction("for (Truck t : trucks) t.go(); // Truck");
        PlainVariable spare = add(truck, new PlainVariable(), "spare");
        // A cast to the type inside that type's own variable initializer is also renamed.
        spare.setInitialValue(new CodeValue("(Truck) null"));

        List<SimplePropertyChangeOperation> operations = RenameCommand.createRenameOperations(truck, "Lorry", null);
        MiremexWorkspace.getCommandStack().execute(new RenameCommand(
                CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring", operations), RenameCommand.formatCommandName(truck)));
        assertEquals("for (Lorry t : trucks) t.go(); // Truck", dispatch.getAction());
        assertEquals("(Lorry) null", spare.getInitialValue().getCode());
        assertEquals("Lorry", trucks.getObjectTypeName()); // the population's type follows
        // One undo reverts the population's type and the code together.
        MiremexWorkspace.getCommandStack().undo();
        assertEquals("Truck", trucks.getObjectTypeName());
        assertEquals("for (Truck t : trucks) t.go(); // Truck", dispatch.getAction());
    }

    @Test
    void renamesAParameterInTheTimeoutsBodiesAndShapesOfItsAgentType() {
        Model model = new Model();
        model.setName("Depot");
        ActiveObjectClass truck = add(model, new ActiveObjectClass(), "Truck");
        Parameter cargo = add(truck, new Parameter(), "cargo");
        Event unload = add(truck, new Event(), "unload");
        unload.setAction("cargo = 0;");
        com.miremex.objectmodel.elements.graphical.statechart.Transition leave =
                add(truck, new com.miremex.objectmodel.elements.graphical.statechart.Transition(), "leave");
        // A timeout with a unit, which must keep its unit when the code inside it changes.
        leave.setTimeout(new com.miremex.objectmodel.elements.CodeUnitValue<>("cargo * 2",
                com.miremex.objectmodel.elements.units.TimeUnits.HOUR));
        com.miremex.objectmodel.elements.graphical.Function weight = add(truck, new com.miremex.objectmodel.elements.graphical.Function(), "weight");
        weight.setBody("return cargo * 1.5;");
        com.miremex.objectmodel.elements.graphical.shapes.Rectangle box =
                add(truck, new com.miremex.objectmodel.elements.graphical.shapes.Rectangle(), "box");
        // The width code of a shape is also searched for references.
        box.setWidthCode("cargo * 10");

        List<SimplePropertyChangeOperation> operations = RenameCommand.createRenameOperations(cargo, "load", null);
        MiremexWorkspace.getCommandStack().execute(new RenameCommand(
                CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring", operations), RenameCommand.formatCommandName(cargo)));
        assertEquals("load = 0;", unload.getAction());
        assertEquals("load * 2", leave.getTimeout().getCode());
        assertEquals(com.miremex.objectmodel.elements.units.TimeUnits.HOUR, leave.getTimeout().getUnit());
        assertEquals("return load * 1.5;", weight.getBody());
        assertEquals("load * 10", box.getWidthCode());
    }
}

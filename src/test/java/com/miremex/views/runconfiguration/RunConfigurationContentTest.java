/*
 * Builds a model with a root type Main that embeds a Shop object, then checks the run
 * configuration editor's tree. Main's parameter sits under the inputs group. Main's own outputs
 * sit under the outputs group, followed by a node for the embedded object that holds Shop's
 * outputs. The test then adds the whole outputs group through RunConfigurationEditorUtils, checks
 * the row labels that OutputsData gives, and moves the last row to the top with a list move
 * command run on the workspace command stack.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RunConfigurationContentTest {

    /**
     * The editor's tree (as TreeViewComposite builds it): the root type's parameters under the
     * inputs group, its outputs and a group per embedded object with outputs under the outputs
     * group; the whole outputs group dropped adds its leaves, and a row dragged up is moved there.
     */
    @Test
    void treeGroupsTheRootsInputsAndOutputsAndADraggedOutputMoves() {
        Model model = new Model();
        ActiveObjectClass main = type(model, "Main");
        ActiveObjectClass shop = type(model, "Shop");
        Parameter rate = new Parameter();
        rate.setName("rate");
        main.addModelElement(rate);
        Output served = output(main, "served");
        Output waiting = output(main, "waiting");
        Output queue = output(shop, "queue");
        // shops embeds Shop through a class reference, so Shop's output queue is expected under a
        // node named after shops.
        EmbeddedObject shops = new EmbeddedObject(OM8.newClassReference(shop));
        shops.setName("shops");
        main.addModelElement(shops);
        RunConfiguration configuration = model.getRunConfiguration();
        // The root type chosen here is the one whose parameters and outputs the groups show.
        configuration.setActiveObjectClassReference(new ClassReference<>(main));

        InputsGroup inputs = new InputsGroup(configuration);
        OutputsGroup outputs = new OutputsGroup(configuration);
        RunConfigurationContentProvider tree = new RunConfigurationContentProvider(inputs, outputs);
        assertArrayEquals(new Object[] { rate }, tree.getChildren(inputs));
        Object[] outputNodes = tree.getChildren(outputs);
        assertEquals(List.of(served, waiting), List.of(outputNodes).subList(0, 2));
        // The embedded object's node follows Main's two outputs at index 2, and its toString gives
        // the embedded object's name.
        Object shopsGroup = outputNodes[2];
        assertEquals("shops", shopsGroup.toString());
        assertArrayEquals(new Object[] { queue }, tree.getChildren(shopsGroup));
        // The parent of queue is the very node returned earlier, so the provider must hand out the
        // same node object on each call.
        assertSame(shopsGroup, tree.getParent(queue));
        assertSame(outputs, tree.getParent(served));
        assertSame(inputs, tree.getParent(rate));

        // 0 is returned for the group, which is expanded into its three leaf outputs.
        assertEquals(0, RunConfigurationEditorUtils.addElements(configuration, List.of(outputs)));
        OutputsData data = new OutputsData(configuration);
        // The embedded output's label carries its type's name as a prefix.
        assertEquals(List.of("served", "waiting", "Shop.queue"),
                data.getChildren().stream().map(data::getLabelText).toList());

        // the row of "Shop.queue" dropped before the first row (ListComposite.moveElement)
        MiremexWorkspace.getCommandStack().execute(
                new ALObservableListCommandFactory<>(data.getElement(), data.getPropertyConstant()).createMoveCommand(2, 0));
        // Moving index 2 to index 0 shifts served and waiting down by one.
        assertEquals(List.of("Shop.queue", "served", "waiting"),
                data.getChildren().stream().map(data::getLabelText).toList());
    }

    private static ActiveObjectClass type(Model model, String name) {
        ActiveObjectClass type = new ActiveObjectClass();
        type.setName(name);
        model.addModelElement(type);
        return type;
    }

    private static Output output(ActiveObjectClass owner, String name) {
        Output output = new Output();
        output.setName(name);
        owner.addModelElement(output);
        return output;
    }
}

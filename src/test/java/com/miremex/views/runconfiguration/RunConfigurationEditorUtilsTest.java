/*
 * Checks that RunConfigurationEditorUtils adds a parameter and an output to a run configuration
 * only once, reporting a repeated add with -1. It also checks that a parameter already added is no
 * longer a valid input, and that both entries are removed by one command on the workspace stack,
 * which a single undo reverts with the original elements behind the references.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RunConfigurationEditorUtilsTest {

    /** A drop adds new inputs and outputs once; removing both is one command that one undo reverts. */
    @Test
    void droppedElementsAreAddedOnceAndRemovedUndoably() {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter rate = new Parameter();
        rate.setName("rate");
        rate.setType("double");
        rate.setDefaultValue(new CodeValue("2.5"));
        main.addModelElement(rate);
        Output served = new Output();
        served.setName("served");
        main.addModelElement(served);
        RunConfiguration configuration = model.getRunConfiguration();

        // 0 is returned when new entries were added: here one input and one output.
        assertEquals(0, RunConfigurationEditorUtils.addElements(configuration, List.of(rate, served)));
        assertEquals(1, configuration.getInputsList().size());
        assertEquals(1, configuration.getOutputsList().size());
        // The same elements again add nothing new, so -1 is returned.
        assertEquals(-1, RunConfigurationEditorUtils.addElements(configuration, List.of(rate, served)));
        assertFalse(RunConfigurationEditorUtils.isValidInput(configuration, List.of(rate)));

        // The elements are first mapped to their configuration entries, and both sets go into a
        // single removeElements call.
        RunConfigurationEditorUtils.removeElements(configuration,
                RunConfigurationEditorUtils.getInputsToRemove(configuration, List.of(rate)),
                RunConfigurationEditorUtils.getOutputsToRemove(configuration, List.of(served)));
        assertTrue(configuration.getInputsList().isEmpty());
        assertTrue(configuration.getOutputsList().isEmpty());

        // A single undo refills both lists, so the removal was one command.
        MiremexWorkspace.getCommandStack().undo();
        // The restored entries refer to the very parameter and output that were added.
        assertSame(rate, configuration.getInputsList().get(0).getInputReference().getElement());
        assertSame(served, configuration.getOutputsList().get(0).getOutputReference().getElement());
    }
}

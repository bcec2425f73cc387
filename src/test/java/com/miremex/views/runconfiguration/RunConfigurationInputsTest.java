/*
 * Adds four of Main's parameters as run configuration inputs through a command on a local
 * BasicCommandStack. It then checks the status InputsData gives each input, the readable value of
 * a string parameter, and that undo empties the input list. A separate check passes a null output
 * to checkOutputIsValid.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RunConfigurationInputsTest {

    /**
     * Creates a parameter with the given type and default code, adds it to the agent and returns
     * it.
     */
    private static Parameter parameter(ActiveObjectClass agent, String name, String type, String value) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setType(type);
        p.setDefaultValue(new CodeValue(value));
        agent.addModelElement(p);
        return p;
    }

    /** Parameters added as inputs of the run configuration are checked by the editor's status. */
    @Test
    void inputsAreAddedAndChecked() {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        // A literal double and a quoted string are expected to pass. The uniform(1, 2) call and
        // the parameter of type Main are expected to fail the check.
        Parameter rate = parameter(main, "rate", "double", "2.5");
        Parameter name = parameter(main, "title", "String", "\"Shop\"");
        Parameter random = parameter(main, "delay", "double", "uniform(1, 2)");
        Parameter agent = parameter(main, "other", "Main", "null");

        RunConfiguration configuration = model.getRunConfiguration();
        // A local stack rather than the workspace's, so undo reverts only this command.
        BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
        stack.execute(RunConfigurationUtils.createAddInputsCommand(configuration, new IInput[] {rate, name, random, agent}));
        List<RunConfigurationInput> inputs = configuration.getInputsList();
        assertEquals(4, inputs.size());
        // Inputs keep the order of the array passed to the command.
        assertSame(rate, inputs.get(0).getInputReference().getElement());

        assertEquals(IStatus.OK, InputsData.getStatus(inputs.get(0)).getSeverity());
        assertEquals(IStatus.OK, InputsData.getStatus(inputs.get(1)).getSeverity());
        // delay's default is a call expression instead of a literal, and its status is ERROR.
        assertEquals(IStatus.ERROR, InputsData.getStatus(inputs.get(2)).getSeverity());
        // The parameter typed as the agent type Main is rejected as well.
        assertEquals(IStatus.ERROR, InputsData.getStatus(inputs.get(3)).getSeverity());
        // The readable value drops the quotes around "Shop".
        assertEquals("Shop", RunConfigurationUtils.getParameterHumanReadableValue(name));

        stack.undo();
        assertTrue(configuration.getInputsList().isEmpty());
        // A null output yields an ERROR status rather than an exception.
        assertEquals(IStatus.ERROR, RunConfigurationUtils.checkOutputIsValid((IOutput) null).getSeverity());
    }
}

package com.miremex.objectmodel.support.cloud;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ReferenceUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The run configuration's inputs and outputs: their checks, values and the commands that add them.
 */
public class RunConfigurationUtils {

    private static final String PLUGIN_ID = "com.miremex.core"; //$NON-NLS-1$

    /**
     * A parameter can be an input of runs when its value is given by a literal of its type (int,
     * long, double, boolean or String); an empty value stands for the type's default.
     */
    public static IStatus checkParameterValueIsValid(Parameter parameter) {
        String type = parameter.getType();
        String value = parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue().getCode().trim(); //$NON-NLS-1$
        boolean valid;
        switch (type == null ? "" : type) { //$NON-NLS-1$
        case "int": case "long": //$NON-NLS-1$ //$NON-NLS-2$
            valid = value.isEmpty() || value.matches("-?\\d+[lL]?"); //$NON-NLS-1$
            break;
        case "double": //$NON-NLS-1$
            valid = value.isEmpty() || tryParseDouble(value) != null;
            break;
        case "boolean": //$NON-NLS-1$
            valid = value.isEmpty() || value.equals("true") || value.equals("false"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
        case "String": //$NON-NLS-1$
            valid = value.isEmpty() || value.equals("null") || value.matches("\"([^\"\\\\]|\\\\.)*\""); //$NON-NLS-1$ //$NON-NLS-2$
            break;
        default:
            return new Status(IStatus.ERROR, PLUGIN_ID, "Parameters of type " + type + " can't be inputs of runs"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return valid ? Status.OK_STATUS
                : new Status(IStatus.ERROR, PLUGIN_ID, "The value of " + parameter.getName() + " must be a constant of type " + type); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * An output is valid while its element exists (its reference resolves).
     */
    public static IStatus checkOutputIsValid(IOutput output) {
        return output != null ? Status.OK_STATUS : new Status(IStatus.ERROR, PLUGIN_ID, "The output's element is not found"); //$NON-NLS-1$
    }

    /**
     * @return the parameter's value as written, without the quotes of a text
     */
    public static String getParameterHumanReadableValue(Parameter parameter) {
        String value = parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue().getCode().trim(); //$NON-NLS-1$
        return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the number the text gives, or null
     */
    public static Double tryParseDouble(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A command appending an input of the configuration for each element (named as the element).
     */
    public static ICommand createAddInputsCommand(RunConfiguration configuration, IInput[] inputs) {
        CompoundCommand command = new CompoundCommand("Add inputs"); //$NON-NLS-1$
        for (IInput input : inputs) {
            RunConfigurationInput element = new RunConfigurationInput();
            element.setName(configuration.getFreeElementName(input.getName()));
            element.setInputReference(ReferenceUtil.createReference(input));
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(configuration, element));
        }
        return command;
    }

    /**
     * A command inserting an output of the configuration for each element, the first one at the
     * index among the outputs (at the end when there is no output there).
     */
    public static ICommand createAddOutputsCommand(RunConfiguration configuration, int index, IOutput[] outputs) {
        List<RunConfigurationOutput> existing = configuration.getOutputsList();
        AbstractModelElement next = index >= 0 && index < existing.size() ? existing.get(index) : null;
        CompoundCommand command = new CompoundCommand("Add outputs"); //$NON-NLS-1$
        for (IOutput output : outputs) {
            RunConfigurationOutput element = new RunConfigurationOutput();
            element.setName(configuration.getFreeElementName(output.getName()));
            element.setOutputReference(ReferenceUtil.createReference(output));
            command.addCommand(new ICommand() {
                @Override
                public void execute() {
                    configuration.insertBefore(element, next);
                }

                @Override
                public void undo() {
                    configuration.removeModelElement(element);
                }

                @Override
                public void redo() {
                    execute();
                }

                @Override
                public String getCommandName() {
                    return "Add " + element.getName(); //$NON-NLS-1$
                }
            });
        }
        return command;
    }
}

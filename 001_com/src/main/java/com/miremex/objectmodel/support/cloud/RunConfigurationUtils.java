package com.miremex.objectmodel.support.cloud;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelDataType;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.Date;
import java.util.List;
import java.util.OptionalDouble;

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
     * @return the number the text gives, if it gives one
     */
    public static OptionalDouble parseDouble(String text) {
        Double value = tryParseDouble(text);
        return value == null ? OptionalDouble.empty() : OptionalDouble.of(value);
    }

    /**
     * A parameter as a cloud input: its check, the cloud type of its Java type, its units and its
     * value (the type's default when the value is empty).
     */
    public static PreprocessedCloudInput preprocessParameter(Parameter parameter) {
        IStatus status = checkParameterValueIsValid(parameter);
        String value = getParameterHumanReadableValue(parameter);
        ModelDataType type;
        switch (String.valueOf(parameter.getType())) {
        case "int": type = ModelDataType.INTEGER; break; //$NON-NLS-1$
        case "long": type = ModelDataType.LONG; value = value.replaceFirst("[lL]$", ""); break; //$NON-NLS-1$ //$NON-NLS-2$
        case "boolean": type = ModelDataType.BOOLEAN; break; //$NON-NLS-1$
        case "String": type = ModelDataType.STRING; value = value.equals("null") ? "" : value; break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        default: type = ModelDataType.DOUBLE;
        }
        if (value.isEmpty() && type != ModelDataType.STRING) {
            value = type == ModelDataType.BOOLEAN ? "false" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        String units = parameter.getUnitType() == null || parameter.getUnitType() == UnitType.NONE ? null : getCloudUnits(parameter.getUnitOfValue());
        return new PreprocessedCloudInput(status, type, units, value);
    }

    /**
     * @return the cloud type of an output's Java type (a number unless it is an integer, boolean,
     * text or date)
     */
    public static ModelDataType getCloudOutputType(Output output) {
        switch (String.valueOf(output.getType())) {
        case "int": case "Integer": return ModelDataType.INTEGER; //$NON-NLS-1$ //$NON-NLS-2$
        case "long": case "Long": return ModelDataType.LONG; //$NON-NLS-1$ //$NON-NLS-2$
        case "boolean": case "Boolean": return ModelDataType.BOOLEAN; //$NON-NLS-1$ //$NON-NLS-2$
        case "String": return ModelDataType.STRING; //$NON-NLS-1$
        case "Date": return ModelDataType.DATE_TIME; //$NON-NLS-1$
        default: return ModelDataType.DOUBLE;
        }
    }

    /**
     * @return the unit's name as the cloud writes it, or null for none
     */
    public static String getCloudUnits(IUnitEnum unit) {
        return unit == null ? null : unit.name();
    }

    /**
     * @return the date as an ISO-8601 instant, or null for none
     */
    public static String convertToCloudValueDate(Date date) {
        return date == null ? null : date.toInstant().toString();
    }

    public static String convertToCloudValueInt(int value) {
        return Integer.toString(value);
    }

    /**
     * @return the option's value when it is a literal (a number, true/false or a quoted text),
     * else its index among the options
     */
    public static String getPredefinedParameterCloudOptionValue(OMPredefParamValue option, int index) {
        String code = option.getValue() == null ? "" : option.getValue().getCode().trim(); //$NON-NLS-1$
        if (tryParseDouble(code) != null || code.equals("true") || code.equals("false")) { //$NON-NLS-1$ //$NON-NLS-2$
            return code;
        }
        if (code.length() > 1 && code.startsWith("\"") && code.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return code.substring(1, code.length() - 1);
        }
        return Integer.toString(index);
    }

    /**
     * A parameter is an enumerable input of runs when its editor offers only its predefined values
     * (a combo box or radio buttons): a run gives it one of their cloud option values.
     */
    public static boolean isCloudInputEnumerable(OMParameter parameter) {
        EditorControlEnum control = parameter.getParamEditor() == null ? null : parameter.getParamEditor().getEditorControlType();
        return control == EditorControlEnum.COMBO || control == EditorControlEnum.EDITABLE_COMBO || control == EditorControlEnum.RADIO_BUTTONS;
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

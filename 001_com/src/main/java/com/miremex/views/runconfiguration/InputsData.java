/*
 * Adapts a run configuration's input list to the generic list editor. The base class gets the
 * configuration's input-list getter and the "INPUTS_REFERENCES" property key for list commands.
 * The overrides supply each row's label, decide which dropped objects are accepted, and return the
 * model object each input points to. Rearranging is turned off, so the list composite registers no
 * per-row drag support and shows no drop feedback. getStatus becomes the row status provider.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.ModelTreeLabels;
import com.miremex.ui.ButtonTexts;
import com.miremex.ui.DialogsMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InputsData extends ListData<RunConfiguration, RunConfigurationInput> {

    public InputsData(RunConfiguration element) {
        super(element, element::getInputsList, "INPUTS_REFERENCES");
        setTitle(ModelTreeLabels.INPUTS_TITLE);
        setDropTooltip(ButtonTexts.INPUTS_DROP_TOOLTIP);
        setRearrangeAllowed(false);
        setObjectNames(RunConfigurationEditorUtils.INPUT_NAMES);
        setStatusProvider(InputsData::getStatus);
    }

    @Override
    public String getLabelText(RunConfigurationInput input) {
        return RunConfigurationEditorUtils.getLabelForInput(input);
    }

    @Override
    public boolean isValidObject(Object obj) {
        return RunConfigurationEditorUtils.isValidInput(getElement(), obj);
    }

    @Override
    public Object getReferencedObject(RunConfigurationInput input) {
        // A null result here makes ListComposite show the parent's unresolved-reference indicator
        // in place of an object icon.
        return input.getInputReference().getElement();
    }

    /**
     * Parameters are checked for a valid value. Resources pass only if the allowed-resource filter
     * accepts them, and otherwise get an error with the not-allowed message. Any other referenced
     * kind is OK, and so is a null element, because instanceof is false for null.
     */
    public static IStatus getStatus(RunConfigurationInput input) {
        IInput value = input.getInputReference().getElement();
        if (value instanceof Parameter) {
            return RunConfigurationUtils.checkParameterValueIsValid((Parameter) value);
        }
        if (value instanceof Resource) {
            Resource resource = (Resource) value;
            if (RunConfigurationEditorUtils.resourcesAllowedToInputFilter.test(resource)) {
                return Status.OK_STATUS;
            }
            return new Status(IStatus.ERROR, "com.miremex.core", DialogsMessages.ELEMENTS_NOT_ALLOWED);
        }
        return Status.OK_STATUS;
    }
}

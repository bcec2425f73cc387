/*
 * Adapts a run configuration's output list to the generic list editor, with "OUTPUT_REFERENCES" as
 * the property key for list commands. Unlike inputs, outputs may be rearranged, so the list
 * composite registers drag support on each row and shows drop feedback. Labels are built from both
 * the configuration and the output. Each row's status comes from the output check in
 * RunConfigurationUtils.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.ModelTreeLabels;
import com.miremex.ui.ButtonTexts;

import org.eclipse.core.runtime.IStatus;

public class OutputsData extends ListData<RunConfiguration, RunConfigurationOutput> {

    public OutputsData(RunConfiguration element) {
        super(element, element::getOutputsList, "OUTPUT_REFERENCES");
        setTitle(ModelTreeLabels.OUTPUTS_TITLE);
        setDropTooltip(ButtonTexts.OUTPUTS_DROP_TOOLTIP);
        setRearrangeAllowed(true);
        setObjectNames(RunConfigurationEditorUtils.OUTPUT_NAMES);
        setStatusProvider(OutputsData::getStatus);
    }

    @Override
    public String getLabelText(RunConfigurationOutput input) {
        return RunConfigurationEditorUtils.getLabelForOutput(getElement(), input);
    }

    @Override
    public boolean isValidObject(Object obj) {
        return RunConfigurationEditorUtils.isValidOutput(getElement(), obj);
    }

    @Override
    public Object getReferencedObject(RunConfigurationOutput output) {
        // A null element here makes ListComposite show the unresolved-reference indicator in place
        // of an object icon.
        return output.getOutputReference().getElement();
    }

    public static IStatus getStatus(RunConfigurationOutput output) {
        return RunConfigurationUtils.checkOutputIsValid(output.getOutputReference().getElement());
    }
}

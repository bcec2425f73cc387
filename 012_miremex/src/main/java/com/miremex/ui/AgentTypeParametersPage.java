/*
 * Round-trips the parameter list through a multi-line text. createControl writes each ParameterRow
 * on its own line, and storeValues parses the lines into new rows that replace the model's whole
 * list. Units and options are not part of the text, so stored rows get UnitType.NONE and no unit.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.units.UnitType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The parameters of the new agent type, one a line: name, type and default value, separated by
 * blanks (the default value is the rest of the line).
 */
public class AgentTypeParametersPage extends AgentTypeWizardPage {

    private Text parametersText;

    public AgentTypeParametersPage(AgentTypeWizardModel wizardModel) {
        super("agentTypeParameters", Messages.AgentTypeParametersPage_Title, wizardModel); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        new Label(composite, SWT.NONE).setText(Messages.AgentTypeWizard_ParametersLabel);
        parametersText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        parametersText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        StringBuilder text = new StringBuilder();
        for (ParameterRow row : wizardModel.parameters.getValue()) {
            text.append(row.getName()).append(' ').append(row.getType()).append(' ')
                    .append(row.getDefaultValue() == null ? "" : row.getDefaultValue()).append('\n');
        }
        parametersText.setText(text.toString());
        setControl(composite);
    }

    @Override
    public void storeValues() {
        if (parametersText == null) {
            // If the page was never shown, the model's list stays as it was.
            return;
        }
        List<ParameterRow> rows = new ArrayList<>();
        // \R matches any line break, so \n, \r\n and \r endings parse the same.
        for (String line : parametersText.getText().split("\\R")) {
            // The limit of 3 keeps everything after the second blank run as the default: "speed
            // double 2 * base" gives name "speed", type "double" and default "2 * base".
            String[] fields = line.trim().split("\\s+", 3);
            // Blank lines and lines with a lone name are dropped without notice.
            if (fields.length >= 2) {
                rows.add(new ParameterRow(fields[0], fields[1], fields.length > 2 ? fields[2] : null, UnitType.NONE, null));
            }
        }
        wizardModel.parameters.setValue(rows);
    }
}

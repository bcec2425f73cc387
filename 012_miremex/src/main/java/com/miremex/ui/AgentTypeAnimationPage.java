/*
 * Shows one read-only combo that lists every FlowChartsUsage constant in declaration order and
 * selects the wizard model's current usage; storeValues writes the chosen constant back. The
 * combo's item index and the enum ordinal are the same number, and both directions rely on that.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.util.ui.HumanReadableEnums;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * What the agents of the new type are in flowcharts (entities, resource units, rail cars, ...).
 */
public class AgentTypeAnimationPage extends AgentTypeWizardPage {

    private Combo usageCombo;

    public AgentTypeAnimationPage(AgentTypeWizardModel wizardModel) {
        super("agentTypeAnimation", Messages.AgentTypeAnimationPage_Title, wizardModel); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText(Messages.AgentTypeWizard_FlowChartsUsageLabel);
        usageCombo = new Combo(composite, SWT.READ_ONLY);
        for (FlowChartsUsage usage : FlowChartsUsage.values()) {
            usageCombo.add(HumanReadableEnums.getText(usage));
        }
        // Items were added in values() order, so the ordinal is the item index: a usage with
        // ordinal 2 selects the third item.
        usageCombo.select(wizardModel.flowChartsUsage.getValue().ordinal());
        setControl(composite);
    }

    @Override
    public void storeValues() {
        // The combo is null until createControl has run, so storing before the page is shown
        // leaves the model's usage as it was.
        if (usageCombo != null) {
            // The selected index maps back through values() to the same constant the item was made
            // from.
            wizardModel.flowChartsUsage.setValue(FlowChartsUsage.values()[usageCombo.getSelectionIndex()]);
        }
    }
}

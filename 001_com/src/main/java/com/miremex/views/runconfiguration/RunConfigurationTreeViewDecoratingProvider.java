/*
 * Label provider for the editor's tree that layers workbench decorations over
 * RunConfigurationTreeViewLabelProvider. It greys out elements that cannot or need not be added:
 * resources rejected by the input filter and elements already referenced by an input or output.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.resources.Resource;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RunConfigurationTreeViewDecoratingProvider extends DecoratingStyledCellLabelProvider {
    private RunConfiguration configuration;

    public RunConfigurationTreeViewDecoratingProvider(RunConfiguration configuration) {
        super(new RunConfigurationTreeViewLabelProvider(configuration), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(), null);
        this.configuration = configuration;
    }

    @Override
    public Color getForeground(Object element) {
        // References are matched by identity and only when resolved; anything else gets the
        // wrapped provider's foreground. Display.getCurrent() returns null off the UI thread, so
        // this runs on the display thread.
        if (element instanceof Resource) {
            Resource resource = (Resource) element;
            if (!RunConfigurationEditorUtils.resourcesAllowedToInputFilter.test(resource))
                return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
        }
        for (RunConfigurationInput input : configuration.getInputsList()) {
            if (input.getInputReference().isResolved() && input.getInputReference().getElement() == element) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
            }
        }
        for (RunConfigurationOutput output : configuration.getOutputsList()) {
            if (output.getOutputReference().isResolved() && output.getOutputReference().getElement() == element) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
            }
        }
        return super.getForeground(element);
    }
}

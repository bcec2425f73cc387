/*
 * Wraps a RunConfiguration as the editor input that RunConfigurationEditor casts and reads in
 * init.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.RunConfiguration;

import editor.AbstractEditorInput;

public class RunConfigurationEditorInput extends AbstractEditorInput<RunConfiguration> {

    public RunConfigurationEditorInput(RunConfiguration element) {
        super(element);
    }

    @Override
    public String getToolTipText() {
        return "Run configuration";
    }

    @Override
    public String getFactoryId() {
        // The factory id equals the editor class's fully qualified name.
        return "com.miremex.views.runconfiguration.RunConfigurationEditor";
    }
}

/*
 * Keeps an open run-configuration editor in step with the model. A property-change listener on the
 * configuration's model only records, in flags, which areas are stale. The command-stack listener
 * applies the refreshes when a command finishes, so many events from one command cause at most one
 * refresh per area. A part listener selects the configuration in the workbench whenever this
 * editor is activated or brought to the top. addListeners and removeListeners are called in pairs,
 * from the editor's init and dispose.
 */
package com.miremex.views.runconfiguration;

import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.PartAdapter2;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class RunConfigurationListenersAggregator {
    private final RunConfiguration configuration;
    private final RunConfigurationEditor editor;

    /**
     * Set when the active object class changes. It takes priority over the finer flags because the
     * whole control tree is rebuilt.
     */
    private boolean needsFullRefresh = false;
    private boolean inputsDirty = false;
    private boolean outputsDirty = false;
    private boolean treeDirty = false;

    /**
     * Created in field initializers, before the constructor assigns configuration and editor. This
     * works because the callbacks read those fields only when events arrive.
     */
    private IPartListener2 partListener = createPartListener();
    private PropertyChangeListener propertyListener = createPropertyListener();
    private ICommandStackListener commandStackListener = createCommandStackListener();

    public RunConfigurationListenersAggregator(RunConfiguration configuration, RunConfigurationEditor editor) {
        this.configuration = configuration;
        this.editor = editor;
    }

    public void addListeners() {
        MiremexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
        configuration.getModel().addPropertyChangeListener(propertyListener);
        // The part listener is attached to the workbench window that is active at this moment.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(partListener);
    }

    public void removeListeners() {
        configuration.getModel().removePropertyChangeListener(propertyListener);
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().removePartListener(partListener);
        MiremexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);
    }

    private PartAdapter2 createPartListener() {
        return new PartAdapter2() {
            @Override
            public void partActivated(IWorkbenchPartReference partRef) {
                if (isEditorPart(partRef)) {
                    WorkbenchEditorOpener.selectElement((AbstractModelElement) configuration);
                }
            }

            @Override
            public void partBroughtToTop(IWorkbenchPartReference partRef) {
                if (isEditorPart(partRef)) {
                    WorkbenchEditorOpener.selectElement((AbstractModelElement) configuration);
                }
            }

            private boolean isEditorPart(IWorkbenchPartReference partRef) {
                // Passing false fetches the part without restoring it, so a reference whose part
                // was never created returns null and does not match.
                IWorkbenchPart part = partRef.getPart(false);
                if (part != null && part.equals(editor)) {
                    return true;
                }
                return false;
            }
        };
    }

    private PropertyChangeListener createPropertyListener() {
        return (e) -> {
            String propertyName = e.getPropertyName();
            // Property names are matched as plain strings, and an event takes only the first
            // branch whose test passes.
            if ("Active Object Class".equals(propertyName)) {
                needsFullRefresh = true;
            } else if ("Params Order Changed".equals(propertyName)) {
                inputsDirty = true;
            } else if ("Name".equals(propertyName)) {
                // A rename affects only the list that shows that kind of element.
                if (e.getSource() instanceof IInput) {
                    inputsDirty = true;
                } else if (e.getSource() instanceof IOutput) {
                    outputsDirty = true;
                }
            } else if (e.getSource() instanceof Parameter &&
                    ("Type".equals(propertyName) || "Modificator".equals(propertyName) || "Editor Control".equals(propertyName))) {
                inputsDirty = true;
            } else if ("INPUTS_REFERENCES".equals(propertyName)) {
                // Changing a reference list changes both that list and the tree, where referenced
                // elements are greyed and check-marked.
                inputsDirty = true;
                treeDirty = true;
            } else if ("OUTPUT_REFERENCES".equals(propertyName)) {
                outputsDirty = true;
                treeDirty = true;
            } else if ("Child removed".equals(propertyName) || "Child added".equals(propertyName)) {
                // A removed child is carried in the old value, an added child in the new value.
                Object child = "Child removed".equals(e.getPropertyName()) ? e.getOldValue() : e.getNewValue();
                if (!inputsDirty && child instanceof IInput) {
                    inputsDirty = true;
                } else if (!outputsDirty && child instanceof IOutput) {
                    outputsDirty = true;
                }
                treeDirty = true;
            } else if ("ReplicationCode".equals(propertyName)) {
                // Replication-code changes count only when their source is a chart.
                if (e.getSource() instanceof AbstractChart) {
                    treeDirty = true;
                    outputsDirty = true;
                }
            } else if ("RESOURCE_REFERENCES".equals(propertyName) ||
                    "RESOURCE_EXISTS".equals(propertyName)) {
                treeDirty = true;
                inputsDirty = true;
            }
        };
    }

    private ICommandStackListener createCommandStackListener() {
        return new ICommandStackListener() {
            @Override
            public void startExecution() {
            }

            @Override
            public void stackChanged() {
            }

            @Override
            public void endExecution() {
                // Runs after each command. A pending full refresh rebuilds everything and returns
                // at once, leaving the other flags as they are.
                if (needsFullRefresh) {
                    editor.refresh();
                    needsFullRefresh = false;
                    return;
                }
                if (treeDirty) {
                    editor.refreshTree();
                }
                if (inputsDirty) {
                    editor.refreshInputs();
                    // The input and output flags are cleared after their refresh, so the next
                    // command starts from a clean state for those lists.
                    inputsDirty = false;
                }
                if (outputsDirty) {
                    editor.refreshOutputs();
                    outputsDirty = false;
                }
            }
        };
    }
}

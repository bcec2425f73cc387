/*
 * Builds models in a BuildJob run under a busy cursor by the workbench progress service. The
 * models are those in the current selection, or every workspace model when the selection holds
 * none.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BuildAction extends AbstractSelectionListenerAction {

    public BuildAction(IWorkbenchWindow window) {
        super(window);
        configureAction();
    }

    private void configureAction() {
        setId("com.miremex.actions.model.BuildAction");
        setText(ActionStrings.buildText);
        setToolTipText(ActionStrings.buildToolTip);
        setImageDescriptor(im.findImage("icons/etool16/Build_co.gif"));
        setActionDefinitionId("com.miremex.commands.BuildCommand");
        // The action stays disabled until the first selection change updates it.
        setEnabled(false);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();

        Collection models = ActionUtilities.getSelectedModels(actualSelecton);
        // When the selection holds no models, the build falls back to all workspace models; with
        // no models open at all, nothing runs.
        if (models.isEmpty()) {
            models = MiremexWorkspace.getWorkspace().getModels();
        }
        if (models.isEmpty()) {
            return;
        }

        BuildJob job = new BuildJob(models, Display.getCurrent(), true);
        try {
            // Errors and interruptions from the job are logged and not rethrown.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);

        // TODO: тут лучше слушать на событие создание/закрытие модели.
        if (MiremexWorkspace.getWorkspace().getModels().isEmpty()) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

}

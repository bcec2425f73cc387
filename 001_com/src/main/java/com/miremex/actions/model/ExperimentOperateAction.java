/*
 * Abstract base for experiment actions that also supplies a static helper switching a window to a
 * perspective by id. When the class is loaded, its static initializer registers one listener with
 * the ExecutionManager, so from then on every experiment stop switches the active window back to
 * the model perspective on the UI thread.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.ExperimentListener;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

abstract public class ExperimentOperateAction extends AbstractRunAction {

    public ExperimentOperateAction() {
    }

    public ExperimentOperateAction(IWorkbenchWindow window) {
        super(window);
    }

    // ----------------
    // Experiment stop listener, switching to Modeling perspective
    // ----------------

    private static ExperimentListener stopListener = new ExperimentListener() {
        @Override
        public void stop(IExperiment experiment) {
            // syncExec makes the stop callback wait until the switch is done; with no active
            // window nothing changes.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (win != null) {
                        showPerspective(win, "com.miremex.perspectives.ModelPerspective");
                    }
                }
            });
        }
    };

    static {
        // Runs once per class load, so the listener is registered a single time however many
        // actions are created.
        ExecutionManager.getInstance().addExperimentListener(stopListener);
    }

    // ----------------
    // Method for other actions to show perspectives
    // ----------------

    /**
     * Shows the perspective with the given id unless it is already active
     *
     * @param win window to show the perspective in
     * @param id  perspective id
     */
    static public void showPerspective(IWorkbenchWindow win, String id) {
        // A window without an active page is left alone; otherwise the switch happens only when
        // the current perspective is missing or has another id, so repeated calls do not reopen
        // it.
        IWorkbenchPage wp = win.getActivePage();
        if (wp != null) {
            IPerspectiveDescriptor pd = wp.getPerspective();
            if (pd == null || !pd.getId().equals(id)) {
                try {
                    win.getWorkbench().showPerspective(id, win);
                } catch (WorkbenchException e) {
                    // A failed switch is logged and the window keeps its current perspective.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
        }
    }

}

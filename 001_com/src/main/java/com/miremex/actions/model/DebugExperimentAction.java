/*
 * Starts debugging of an experiment from a workbench action. A run checks the debug license, saves
 * all, switches to the debug perspective, turns on the debug toolbar in the launch view, then
 * hands the experiment to a static IDebugSupport under a busy cursor and records it as last
 * launched. The debug support is shared by all instances and has to be set before a run. The last
 * instance created with a window is kept statically so resetTitle can put the last launched
 * experiment into its tooltip.
 */
package com.miremex.actions.model;

import com.miremex.actions.file.SaveAllAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LongArrayString;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.internal.ui.views.launch.LaunchView;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DebugExperimentAction extends ExperimentOperateAction {

    /**
     * Set only by the window constructor; resetTitle uses the most recent such instance and does
     * nothing while it is null.
     */
    private static DebugExperimentAction instance;

    public DebugExperimentAction() {
        super();
    }

    public DebugExperimentAction(IWorkbenchWindow window) {
        super(window);
        DebugExperimentAction.instance = this;
    }

    protected void init() {
        super.init();
        // The id, image path and command id come from LongArrayString.toString on fixed long
        // arrays; text and tooltip share ActionStrings.DEBUG.
        setId(new LongArrayString(new long[]{-6531370186256569860L, 1627957239266835364L, 2749549803408430702L, -8409273319692751446L, -4475576098165930881L, 2779093119410035989L}).toString());
        setText(ActionStrings.DEBUG);
        setToolTipText(ActionStrings.DEBUG);
        setImageDescriptor(im.findImage(new LongArrayString(new long[]{2488657042616926051L, -5532968783235371123L, -962733439371209799L, 7745127592712619342L, 5267634924478455933L}).toString()));
        setActionDefinitionId(new LongArrayString(new long[]{6457160239525102665L, -2957528359367174231L, 9083501511982618482L, 5775827202856386893L, -7042770608089924716L, -5718140007982481054L}).toString());
    }

    public static void debugExperiment(final IExperiment exp) {
        // Without a debug license an error box is shown and nothing else happens, not even the
        // save.
        if (!LicenseManager.isDebugAvailable()) {
            MessageBox messageBox = new MessageBox(MireMexUIPlugin.getDefault().getWorkbench().
                    getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setMessage(ErrorMessages.DEBUG_NOT_AVAILABLE);
            messageBox.setText(ErrorMessages.DEBUG_NOT_AVAILABLE_TITLE);
            messageBox.open();
            return;
        }
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        SaveAllAction saveAllAction = new SaveAllAction(win);
        saveAllAction.run();

        showPerspective(win, "com.miremex.perspectives.DebugPerspective");

        IViewPart view = win.getActivePage().findView("org.eclipse.debug.ui.DebugView");
        // Only a LaunchView gets its debug toolbar switched on; any other view, or none, is left
        // alone.
        if(view instanceof LaunchView) {
            ((LaunchView) view).setDebugToolbarInView(true);
        }

        final Model model = exp.getModel();
        try {
            // busyCursorWhile blocks this call until the runnable ends, so
            // addLastLaunchedExperiment below runs only after debugging has started or failed.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                    new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) {
                            try {
                                // begin monitoring
                                monitor.beginTask(ErrorMessages.STARTING_DEBUG + model.getName() + " / " + exp.getName(), IProgressMonitor.UNKNOWN);

                                // debugSupport must have been set through setDebugSupport before
                                // this runs.
                                debugSupport.startDebugging(monitor, exp);
                            } catch (OperationCanceledException e) {
                                // A cancel is only logged, with no dialog.
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                            } catch (Exception e) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

                                // syncExec shows the error dialog on the UI thread and waits for
                                // it to close before monitor.done runs.
                                Display.getDefault().syncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openError(
                                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                "MireMex",
                                                String.format(ErrorMessages.UNEXPECTED_ERROR_FORMAT, model.getName(), e.getClass().getName(), e.getMessage()));
                                    }
                                });
                            } finally {
                                monitor.done();
                            }
                        }
                    }
            );
        } catch (InvocationTargetException e) {
            // Failures of the progress service itself are logged; the experiment is still recorded
            // as last launched below.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        addLastLaunchedExperiment(exp);
    }

    protected void perform(IExperiment exp) {
        DebugExperimentAction.debugExperiment(exp);
    }

    @Override
    public boolean isEnabled() {
        // Enabled state follows the debug license alone, matching the check in debugExperiment.
        return LicenseManager.isDebugAvailable();
    }

    /**
     * Shared by every instance and by the static debugExperiment; stays null until setDebugSupport
     * is called.
     */
    private static IDebugSupport debugSupport = null;

    public static void setDebugSupport(IDebugSupport debugSupport) {
        DebugExperimentAction.debugSupport = debugSupport;
    }

    public static IDebugSupport getDebugSupport() {
        return debugSupport;
    }

    protected static void resetTitle() {
        if (instance == null) return;
        List<IExperiment> experiments = DebugExperimentAction.listLastLaunchedExperiments;
        // Each pass overwrites the tooltip, so it ends up naming the last experiment in the list;
        // an empty list restores the plain label.
        if (!experiments.isEmpty()) {
            for (IExperiment experiment : experiments) {
                instance.setToolTipText(ActionStrings.DEBUG + " " + experiment.getModel().getName() + " / " + experiment.getName());
            }
        } else {
            instance.setToolTipText(ActionStrings.DEBUG);
        }
    }

}

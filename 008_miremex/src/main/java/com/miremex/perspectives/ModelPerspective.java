/*
 * Sets up the starting layout of a modeling perspective and decides when the property sheet is
 * brought to the front. The workbench calls createInitialLayout to put the model tree and palette
 * in a left folder and the property sheet to the right of the editor area. It also adds a bottom
 * folder that holds views only once they are opened. A static flag, shared by
 * setBringPropertiesOnTopFlag and bringPropertiesOnTop, lets a caller skip the next bring-to-top
 * request. Clearing the flag schedules a background job that sets it back.
 */
package com.miremex.perspectives;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.progress.IProgressConstants;

public class ModelPerspective implements IPerspectiveFactory {

    public static final String MODEL_PERSPECTIVE_ID = "com.miremex.perspectives.ModelPerspective";


    public ModelPerspective() {
        super();
    }

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);

        // The ratio splits the editor area's current space, so the left folder takes about a
        // quarter of that width.
        IFolderLayout topLeft = layout.createFolder("LeftViews", IPageLayout.LEFT, 0.26f, editorArea);
        topLeft.addView("com.miremex.views.modeltree.ModelTreeView");
        topLeft.addView("com.miremex.views.palette.GEPaletteView");

        // With RIGHT, the editor area keeps the left 47% of its space and the property sheet gets
        // the remaining 53%.
        layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.47f, editorArea);

        // A placeholder folder stays hidden until one of the listed views is opened, and then it
        // takes the lower half below the editor area.
        IPlaceholderFolderLayout bottomRight = layout.createPlaceholderFolder("BottomViews", IPageLayout.BOTTOM, 0.5f, editorArea);
        bottomRight.addPlaceholder("com.miremex.views.conversionlog.ConversionLogView");
        bottomRight.addPlaceholder((IConsoleConstants.ID_CONSOLE_VIEW));
        bottomRight.addPlaceholder("com.miremex.views.problem.ProblemView");

        bottomRight.addPlaceholder("com.miremex.search.view.SearchView");
        bottomRight.addPlaceholder("com.miremex.views.temporary.TemporaryModelElementView");

        bottomRight.addPlaceholder(IProgressConstants.PROGRESS_VIEW_ID);

        bottomRight.addPlaceholder("com.miremex.views.preview3d.Preview3DView");

        bottomRight.addPlaceholder("com.miremex.views.ModelExplainView");
    }

    /**
     * True by default; while false, the next bringPropertiesOnTop call does nothing but set it
     * back to true.
     */
    static private boolean bringPropertiesOnTopFlag = true;

    // Clearing the flag re-enables it automatically after 10 seconds
    public static synchronized void setBringPropertiesOnTopFlag(boolean value) {
        boolean oldValue = bringPropertiesOnTopFlag;
        bringPropertiesOnTopFlag = value;

        // A job is scheduled only on a true-to-false change, so clearing the flag again while it
        // is already false adds no further job.
        if (!value && oldValue) {
            Job job = new Job("reset flag") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Runs on a background worker thread, outside the class lock; if a suppressed
                    // request already restored the flag, this changes nothing.
                    if (!bringPropertiesOnTopFlag) bringPropertiesOnTopFlag = true;
                    return Status.OK_STATUS;
                }
            };
            // The delay is in milliseconds, so this is ten seconds.
            job.schedule(10000);
        }
    }

    public static void bringPropertiesOnTop() {
        if (bringPropertiesOnTopFlag) {
            // syncExec runs the block on the UI thread and makes the caller wait until it
            // finishes, because workbench pages must be used from that thread.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    try {
                        IWorkbench workbench = PlatformUI.getWorkbench();
                        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                        if (window != null) {
                            IWorkbenchPage page = window.getActivePage();
                            if (page != null) {
                                int activePartState = page.getPartState(page.getActivePartReference());
                                // Does nothing while the active part is maximized, so a maximized
                                // editor or view stays in front.
                                if (activePartState != IWorkbenchPage.STATE_MAXIMIZED) {

                                    // findView returns null when the property sheet is not open,
                                    // and this code never opens it.
                                    IViewPart properties = page.findView(IPageLayout.ID_PROP_SHEET);
                                    if (properties != null) {
                                        page.bringToTop(properties);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure is logged and not passed on to the caller.
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                    }
                }
            });
        } else {
            // A suppressed request consumes the flag
            bringPropertiesOnTopFlag = true;
        }
    }
}

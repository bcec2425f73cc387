/*
 * Sets up the model-editing workbench perspective and lets other code raise the Properties view on
 * demand. createInitialLayout places the editor in the centre, a tabbed folder with the model tree
 * and palette on its left, and the property sheet on its right. Below it is a placeholder folder
 * where the log, console, problem, search and other views open when they are shown. A static flag
 * decides whether bringPropertiesOnTop acts. Once the setter turns it off, it comes back on at the
 * next bringPropertiesOnTop call, which does nothing, or from a background job ten seconds later,
 * whichever happens first.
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ModelPerspective implements IPerspectiveFactory {

	public static final String MODEL_PERSPECTIVE_ID = "com.miremex.perspectives.ModelPerspective";

	@Override
	public void createInitialLayout(final IPageLayout layout) {
		
		String editor = layout.getEditorArea();
		layout.setEditorAreaVisible(true);		

		// Model tree & palette
		IFolderLayout modelTreeFolder = layout.createFolder("LeftViews", IPageLayout.LEFT, 0.26F, editor); //$NON-NLS-1$
		modelTreeFolder.addView("com.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
		modelTreeFolder.addView("com.miremex.views.palette.GEPaletteView"); //$NON-NLS-1$
				
		// Properties 
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.47F, editor);
		
		// Log Views
		IPlaceholderFolderLayout bottomFolder = layout.createPlaceholderFolder("BottomViews", IPageLayout.BOTTOM, 0.5F, editor); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.miremex.views.conversionlog.ConversionLogView"); //$NON-NLS-1$
				
		bottomFolder.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.miremex.views.problem.ProblemView"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.miremex.search.view.SearchView");
		bottomFolder.addPlaceholder("com.miremex.views.temporary.TemporaryModelElementView");
		bottomFolder.addPlaceholder("org.eclipse.ui.views.ProgressView");

                bottomFolder.addPlaceholder("com.miremex.views.preview3d.Preview3DView"); //$NON-NLS-1$
                
                bottomFolder.addPlaceholder("com.miremex.views.ModelExplainView"); //$NON-NLS-1$

	}  
	
	/**
	 * Shared by the synchronized setter, the reset job and bringPropertiesOnTop. Only the setter
	 * holds the class lock.
	 */
	private static boolean bringPropertiesOnTopEnabled = true;
	
	public synchronized static void setBringPropertiesOnTopFlag(boolean value){
		boolean prev = bringPropertiesOnTopEnabled;
		bringPropertiesOnTopEnabled = value;
		// The job is scheduled only when the flag goes from true to false, so repeated calls with
		// false add no extra jobs.
		if (!value && prev){
			Job reset = new Job("reset flag"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (!bringPropertiesOnTopEnabled){
						bringPropertiesOnTopEnabled = true;
					}	
					return Status.OK_STATUS;
				}				
			};
			// The delay is in milliseconds, so the flag comes back on about ten seconds after it
			// was disabled, even if bringPropertiesOnTop is never called.
			reset.schedule(10000); //timeout to reset the flag
		}
	}
	
	public static void bringPropertiesOnTop() {
		if (bringPropertiesOnTopEnabled ){
			// syncExec runs the block on the UI thread and blocks the caller until it finishes, so
			// callers on other threads wait for the view switch.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					try {
						IWorkbenchWindow window = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow();
						if (window != null) {
							IWorkbenchPage page = window.getActivePage();
							if (page != null) {
								IWorkbenchPartReference ref = page
										.getActivePartReference();
								// Nothing is raised while the active part is maximized, so the
								// maximized part stays as it is.
								if (page.getPartState(ref) != IWorkbenchPage.STATE_MAXIMIZED) {
									IViewPart view = page
											.findView(IPageLayout.ID_PROP_SHEET);
									if (view != null) {
										page.bringToTop(view);
									}
								}
							}
						}
					} catch (Throwable e) {
						// Any failure, including an Error, is only logged, so the caller of
						// syncExec never sees an exception from this block.
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}	
				}
			});
		}
		else{
			// A disabled flag suppresses exactly one call: this call does nothing and the next
			// call works again.
			bringPropertiesOnTopEnabled = true; //we will try it next time
		}					
	}	

}

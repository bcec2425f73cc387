/*
 * Static helpers for the actions: committing pending property edits, collecting the distinct
 * models behind a selection or behind the active editor's input, resolving a path against a model
 * file's folder, and switching the workbench key filter. The methods keep no shared state and can
 * be called in any order. The ones that read the active workbench window expect to run where a
 * window is active, as on the SWT UI thread; applyChanges checks the window for null, the others
 * use it directly.
 */
package com.miremex.actions;

import com.miremex.ActiveViewerContainer;
import com.miremex.ChangesMediator;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditorInput;
import com.miremex.views.libraryeditor.LibraryEditorInput;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.progress.IProgressService;

/**
 * This class contains some utility functions for actions of this package. 
 */
public class ActionUtilities {

	/**
	 * Commit changes made in property sheet (if any)
	 */
	public static void applyChanges() {
		// The commit request is sent first, whatever part is active; only the busy-cursor step
		// below depends on the property sheet being active.
		ChangesMediator.get().requestModelChangesCommit();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPart part = window.getActivePage().getActivePart();
			if (part != null && part.getSite() != null && part.getSite().getId().equals("org.eclipse.ui.views.PropertySheet")) { //$NON-NLS-1$
				IProgressService service = PlatformUI.getWorkbench().getProgressService();
				// The flag is set before the run below and is not reset in this method.
				ActiveViewerContainer.setKeepOffsetFlag(true);
				try {
					// The runnable does no work, so this call only passes through the progress
					// service with the keep-offset flag already set.
					service.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							// intentionally empty
						}
					});
				} catch (InvocationTargetException e) {
					// Both failures are logged and printed, and the method returns normally
					// without rethrowing.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					e.printStackTrace();
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns models that contain selected elements.
	 *
	 * @param selection Selection
	 * @return List of Model instances
	 */
	public static List<Model> getSelectedModels(ISelection selection) {
		List<Model> result = new ArrayList<Model>();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection selectionEntry = (IStructuredSelection) selection;
			for (Object obj : selectionEntry) {
				if (obj instanceof AbstractGroup) {
					// Group nodes are climbed through getParent until a non-group is reached, so a
					// group nested in groups resolves to the element that owns them; a null parent
					// drops the entry.
					while (obj != null && (obj instanceof AbstractGroup)) {
						obj = ((AbstractGroup) obj).getParent();
					}
				}
				if (obj != null && (obj instanceof AbstractModelElement)) {
					Model model = ((AbstractModelElement) obj).getModel();
					// contains keeps each model once, so three selected elements of one model give
					// a list of one.
					if (model != null && !result.contains(model)) {
						result.add(model);
					}
				}
			}
		} else {
			// A selection that is not structured falls back to the active editor's input.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page == null) return result;
			IWorkbenchPart activePart = page.getActivePart();
			if (activePart instanceof IEditorPart) {
				IEditorPart editor = (IEditorPart) activePart;
				IEditorInput input = editor.getEditorInput();
				if (input instanceof ElementContainerEditorInput) {
					// Each known input type adds its element's model; other inputs, or a
					// non-editor part, leave the list empty.
					result.add(((ElementContainerEditorInput)input).getContainerElement().getModel());
				} else if (input instanceof JavaEditorInput) {
					result.add(((JavaEditorInput)input).getAbstractModelElement().getModel());
				} else if (input instanceof LibraryEditorInput) {
					result.add(((LibraryEditorInput)input).getLibrary().getModel());
				}
			}
		}
		// An empty list, never null, is returned when nothing matches.
		return result;
	}

	/**
	 * Builds absolute path out of relative one for model
	 *
	 * @param path Relative path
	 * @param model Model
	 * @return Absolute path
	 */
	public static String makeAbsolutePath(String path, Model model) {
		String modelName = model.getFileName();
		File file = new File(modelName);
		// Example: model file "/work/proj/a.alp" and path "lib/x.jar" give "/work/proj/lib/x.jar";
		// a bare model file name has no parent, so the path resolves against the working
		// directory.
		File file2 = new File(file.getParentFile(), path);
		return file2.getAbsolutePath();
	}

	public static void setKeyBindigsEnabled(boolean enabled) {
		Object bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		// Only the workbench's BindingService implementation has setKeyFilterEnabled; any other
		// adapter, or none, leaves key bindings unchanged.
		if(bindingService instanceof BindingService) {
			((BindingService)bindingService).setKeyFilterEnabled(enabled);
		}
	}
}

/*
 * Reverts the selected dirty models and then reopens the editors that were showing their elements.
 * revert first scans the active page's editors and records, in the static openElements map, the
 * names of elements shown in Java or container editors, keyed by model name. Inside a workspace
 * transaction it then stops a running experiment whose project matches a selected model, deletes
 * autosaves, and collects each model's file name and name. It passes the file names to
 * OpenProjectsJob under a busy cursor, and afterwards reopens recorded children of the reverted
 * models. selectionChanged enables the action only while every selected item is a dirty Model.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ExecutionManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditorInput;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UIPlugin;

public class RevertAction extends AbstractSelectionListenerAction {

	public RevertAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}
	
	private void configure() {
		this.setId("com.miremex.actions.model.RevertAction");
		this.setText(ActionStrings.revertText);
		this.setToolTipText(ActionStrings.revertToolTip);
		this.setEnabled(false);
	}
	
	@Override
	public void run() {
		 // The cast holds because selectionChanged stores only structured selections and enables
		 // the action only when each selected item is a dirty Model.
		 revert((IStructuredSelection) this.selection);
	}

	
	public static void revert(IStructuredSelection selection) {
		// ask user
		if (!MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ActionStrings.revertText,
				String.format(ErrorMessages.revertConfirmation, new Object[] { })))
			return;
		// Model names are collected, not objects, so that the models the workspace holds after the
		// reload can be matched by name in the final loop.
		List<String> revertModelsName = new LinkedList<String>();
		final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		Iterator i = selection.iterator();
		
		// One slot per selected item; counter fills them in selection order, so every item must be
		// a Model for the array to be full.
		String[] fileNames = new String[selection.size()];

		int counter = 0;

		// The editor scan runs before the transaction and the reload, so the editor inputs can
		// still be read. Editors are recorded for every model, but only models in revertModelsName
		// are reopened later.
		IEditorReference[] references = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		for (IEditorReference reference : references) {
			try {
				IEditorInput input = reference.getEditorInput();
				
				if (input instanceof JavaEditorInput) {
					JavaEditorInput javaEditorInput = (JavaEditorInput) input;
					recordOpenElement(javaEditorInput.getAbstractModelElement());
				}
				if (input instanceof ElementContainerEditorInput) {
					ElementContainerEditorInput containerEditorInput = (ElementContainerEditorInput) input;
					recordOpenElement(containerEditorInput.getContainerElement());
				}				
			} catch (PartInitException e) {
				// An editor whose input cannot be obtained is skipped, and the remaining editors
				// are still scanned.
				e.printStackTrace();
			}
		}
		
		
		// endTransaction sits in the finally block, so a failing cast or autosave deletion still
		// closes the transaction.
		workspace.beginTransaction();
		try {
			for (; i.hasNext();) {
				Model m = (Model) i.next();
				if (ExecutionManager.getInstance().isRunning()) {
					// stop the running experiment if it belongs to this model
					ExecutionManager controller = ExecutionManager.getInstance();
					// Projects are compared by reference, so only an experiment running on this
					// exact build project is stopped.
					if (controller.getRunningProject() == m.getJavaProjectForBuild()) {
						controller.stopExperiment();
					}
				}
				fileNames[counter++] = m.getFileName();
				SaveAction.deleteAutosave(m);
				revertModelsName.add(m.getName());
			}
			// The list is published to OpenModelAction before the reload job runs.
			OpenModelAction.revertModelsName = revertModelsName;
		} finally {
			workspace.endTransaction();
		}

		final OpenProjectsJob ojob = new OpenProjectsJob(fileNames, true, false);
		try {
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(ojob);
		} catch (InvocationTargetException e) {
			// Load failures are only logged; the reopening loop still runs over whatever models
			// the workspace holds.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// Example: if model "A" was reverted with editors on "Main" and "Chart", openElements maps
		// "A" to {"Main", "Chart"}, and each direct child of "A" with one of those names gets an
		// editor again.
		for (Model model : (Collection<Model>) (Collection) workspace.getModels()) {
			String openEditorModelName = model.getName();
			if (revertModelsName.contains(openEditorModelName)) {
				Set<String> openElementsForModel = openElements.get(openEditorModelName);
				if (openElementsForModel != null) {
					for (AbstractModelElement child : (Collection<AbstractModelElement>) (Collection) model.getChildren()) {
						if (openElementsForModel.contains(child.getName())) {
							openEditor(child);
						}						
					}	
				}			
			}
		}		
	}
	
	/**
	 * Java classes get a Java editor and container elements a graphical editor; any other element
	 * opens nothing.
	 */
	private static void openEditor(AbstractModelElement child) {
		IWorkbenchPage page = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();		
		if (child instanceof JavaClass)
			ShowInJavaEditorAction.openJavaEditor(page, (JavaClass) child);
		else if (child instanceof AbstractContainerElement)
			ShowInGEAction.openGraphicalEditor(new StructuredSelection(child));
	}
	
	// neccessary to open all (graphical and java) editors which revert action closed
	private static Map<String, Set<String>> openElements = new HashMap<String, Set<String>>();
	/**
	 * Stores the name of an element opened in an editor, keyed by the name of
	 * its model.
	 */
	private static void recordOpenElement(AbstractModelElement child) {
		// A HashSet is used, so an element shown in two editors is recorded once and reopened
		// once.
		String revertedModel = child.getModel().getName();
		if (openElements.containsKey(revertedModel)) {
			openElements.get(revertedModel).add(child.getName());
		} else {
			Set<String> set = new HashSet<String>();
			set.add(child.getName());
			openElements.put(revertedModel, set);
		}		
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// control selection. Current version works only if all selected models:
		// dirty
		if (selection instanceof IStructuredSelection == false)
			return;
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		// An empty selection, or a single item that is not a Model or is not dirty, leaves the
		// action disabled.
		if (structuredSelection.size() > 0) {
			this.selection = selection;
			for (Object m : ((IStructuredSelection) selection).toArray()) {
				if (m instanceof Model == false || ((Model) m).isDirty() == false) {
					setEnabled(false);
					return;
				}
			}
			setEnabled(true);
			return;
		}
		setEnabled(false);
	}
}

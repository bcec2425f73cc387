/*
 * Provides the top-level New action, whose run starts the new-model wizard. An instance built with
 * sub-actions also carries a list of element-creating actions, shown as a drop-down or as a File
 * menu. The sub-actions learn the current selection in two ways. On every part activation in the
 * window they are fed that part's selection, and once the model tree becomes active they are
 * registered, a single time, as selection listeners of its viewer. The static createNewModel
 * methods first ask whether to stop a running execution before any wizard opens.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ModelProviderAction;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.NewModelWizard2;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.UIPlugin;

public class NewModelAction extends ModelProviderAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Null until loadSourceManagerFactory fills it, either in the constructor when sub-actions are
	 * requested or lazily in getMenuManager; index 0 is always a plain New Model action.
	 */
	AbstractNewAction[] subActions;

	/**
	 * Becomes true once setListening has attached the sub-actions to the tree viewer, which keeps
	 * them from being registered twice.
	 */
	boolean listening = false;

	IWorkbenchWindow workbenchWindow;

	private AbstractNewAction[] loadSourceManagerFactory() {

		List<Action> list = new ArrayList<Action>();

		// The first entry is a NewModelAction built without sub-actions, so it has no drop-down of
		// its own and does not call back into this method.
		NewModelAction nmAction = new NewModelAction(false, workbenchWindow);
		nmAction.setText(ActionStrings.newModel);
		list.add(nmAction);
		list.add(new NewAOCAction());
		list.add(new NewOptionsListAction());
		list.add(new NewDimensionAction());
		list.add(new NewExperimentAction());
		list.add(new NewJavaClassAction());
		list.add(new NewJavaInterfaceAction());
		list.add(new NewLibraryAction());
		list.add(new NewDatabaseTableAction());

		// Every id gets a "sub" suffix; for example, the model entry becomes
		// "com.miremex.actions.createnew.NewModelActionsub".
		for (Action a : list) {
			a.setId(a.getId() + "sub");
		}
		return list.toArray(new AbstractNewAction[list.size()]);
	}

	public NewModelAction(boolean withSubActions, IWorkbenchWindow window) {
		super();
		this.workbenchWindow = window;
		setId("com.miremex.actions.createnew.NewModelAction");
		setText(ActionStrings.newAction);
		setImageDescriptor(im.findImage("icons/etool16/NewMireMexProject_edit.gif"));
		setActionDefinitionId("com.miremex.commands.NewCommand");
		setEnabled(true);
		// The menu creator is cleared first and set only when sub-actions exist, so an instance
		// without them has no drop-down.
		setMenuCreator(null);
		if (withSubActions) {
			this.subActions = loadSourceManagerFactory();
			setMenuCreator(new NewModelMenuCreator(this));
		}

		// The listener is attached to the given window, so window must be non-null. Each activated
		// page receives a part listener, and only its partActivated callback does any work.
		window.addPageListener(new IPageListener() {
			@Override
			public void pageActivated(IWorkbenchPage page) {
				page.addPartListener(new IPartListener2() {

					@Override
					public void partVisible(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partOpened(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partInputChanged(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partHidden(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partDeactivated(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partClosed(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partBroughtToTop(IWorkbenchPartReference partRef) {
					}

					@Override
					public void partActivated(IWorkbenchPartReference partRef) {
						IWorkbenchPart part = partRef.getPart(false);
						// Feeding a synthetic SelectionChangedEvent with the activated part's
						// current selection lets each sub-action update itself on a view switch,
						// even before the tree listeners exist.
						if (subActions != null && part != null && part instanceof ISelectionProvider) {
							ISelectionProvider property = (ISelectionProvider) part;
							SelectionChangedEvent event = new SelectionChangedEvent(property, property.getSelection());
							for (AbstractNewAction a : subActions) {
								a.selectionChanged(event);
							}
						}
						// Activation of the model tree view triggers the one-time listener
						// registration.
						if ("com.miremex.views.modeltree.ModelTreeView".equals(partRef.getId())) {
							setListening();
						}
					}
				});
			}

			@Override
			public void pageClosed(IWorkbenchPage page) {
			}

			@Override
			public void pageOpened(IWorkbenchPage page) {
			}
		});
	}

	/**
	 * Return true if changes were confirmed or absent.
	 */
	static boolean confirmDiscardChanges() {
		// Only a running execution needs confirmation. When the user confirms, the execution is
		// stopped before true is returned; when the user declines, it keeps running and false is
		// returned.
		ExecutionManager em = ExecutionManager.getInstance();
		if (em.isRunning()) {
			boolean ok = MessageDialog.openConfirm(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), ActionStrings.confirmTitle, ActionStrings.discardChangesMessage);
			if (ok) {
				em.stop();
			}
			return ok;
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		createNewModel();
	}

	/**
	 * Run the whole routine of creating a new model.
	 * 
	 * @return true if the wizard was started, false if the user declined to discard changes.
	 */
	public static boolean createNewModel() {
		// The guard short-circuits, so no dialog appears unless the execution manager is active.
		// For example, if it is active but not running, confirmDiscardChanges returns true without
		// asking.
		if (!ExecutionManager.getInstance().isActive() || confirmDiscardChanges()) {
			MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
			// "Model" is the base of a name that is free in the workspace, so the wizard opens
			// with a name no other element uses.
			String name = workspace.getFreeElementName("Model");
			NewModelWizard2 wizard = new NewModelWizard2(workspace, name);
			perform(wizard, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs the routine of creating a new model with the name proposed (made free in the workspace), as the AI chat
	 * does for the model it made from the description; this editor's wizard has no page for the description.
	 */
	public static boolean createNewModel(String name, boolean withDefaults, String description) {
		if (!ExecutionManager.getInstance().isActive() || confirmDiscardChanges()) {
			MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
			perform(new NewModelWizard2(workspace.getFreeElementName(name), null, "", withDefaults, workspace), true);
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

	@Override
	public void selectionChanged(SelectionChangedEvent arg0) {
	}

	/**
	 * Returns the field itself, which is null for an instance built without sub-actions until
	 * getMenuManager loads it.
	 */
	public IAction[] getActions() {
		return subActions;
	}

	/**
	 * Registers the sub-actions as listeners of the model tree once; requires an opened model tree.
	 */
	public void setListening() {
		if (!listening && subActions != null) {
			ModelTreeView t = CommandUtil.getTreeView();
			if (t != null) {
				TreeViewer treeViewer = t.getViewer();
				if (treeViewer != null) {
					// The tree's current selection sets the initial enabled state, because the
					// listeners only hear later changes. For example, with nothing selected,
					// entries 1 to n stay disabled until a tree node is picked.
					boolean wasSelected = !treeViewer.getSelection().isEmpty();
					for (int i = 0; i < this.subActions.length; i++) {
						if (i > 0) { // do not disable New Model action that doesn't depend on selection
							this.subActions[i].setEnabled(wasSelected);
						}
						// Every sub-action, including New Model, is added as a listener; only the
						// enabling step is skipped for index 0.
						treeViewer.addSelectionChangedListener(this.subActions[i]);
					}
					// The flag is set only when a viewer existed. If the tree view or its viewer
					// is missing, it stays false and later calls try again.
					listening = true;
				}
			}
		}
	}

	public MenuManager getMenuManager() {
		MenuManager menuMng = new MenuManager(ActionStrings.newMenu, "AL.File.New");
		if (subActions == null) {
			subActions = loadSourceManagerFactory();
		}
		// Registration is queued on the UI thread, so it runs after this method has returned.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setListening();
			}
		});
		for (IAction a : subActions) {
			menuMng.add(a);
		}
		// Inserting at index 1 puts the separator right after the New Model entry, setting it
		// apart from the other creators.
		menuMng.insert(1, new Separator());

		return menuMng;
	}

}

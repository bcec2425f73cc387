/*
 * Builds the workbench window's actions, then lays them out in the menu bar and tool bar. The
 * workbench calls makeActions first, so every field below is set before fillMenuBar and
 * fillCoolBar read it. The same action instances appear in both places, so enabling or disabling
 * one shows in menu and tool bar alike. add registers each action and, for actions that follow
 * selection, hooks them to the window's selection service; only the Open Library action skips it.
 */
package com.miremex.application;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.edit.CopyAction;
import com.miremex.actions.edit.CutAction;
import com.miremex.actions.edit.DeleteAction;
import com.miremex.actions.edit.PasteAction;
import com.miremex.actions.edit.RedoAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.actions.database.ImportDatabaseAction;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.rl.ExportRLAction;
import com.miremex.actions.cloud.ExportToCloudAction;
import com.miremex.actions.file.CheckModelSnapshotSupportAction;
import com.miremex.actions.file.CheckModelUnitsAction;
import com.miremex.actions.file.CloseAllAction;
import com.miremex.actions.file.CloseOthersAction;
import com.miremex.actions.file.ExitAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.file.SaveAllAction;
import com.miremex.actions.file.SaveAsAction;
import com.miremex.actions.model.BuildAction;
import com.miremex.actions.model.BuildAllAction;
import com.miremex.actions.model.RenderModelAction;
import com.miremex.actions.model.RevertAction;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.model.StopAction;
import com.miremex.actions.view.ShowExamplesAction;
import com.miremex.actions.window.ResetPerspectiveAction;
import com.miremex.actions.window.ShowPreferencesAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The main menu (File, Edit, Model, Window, Help) and the tool bar of the editor's window.
 */
public class MireMexActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Typed as NewModelAction rather than IAction because the File menu shows its menu manager as
	 * a submenu, while the tool bar takes the action itself.
	 */
	private NewModelAction newAction;
	/**
	 * These fields stay null until makeActions runs; fillMenuBar and fillCoolBar only read them.
	 */
	private IAction openAction, saveAction, saveAsAction, saveAllAction, closeAction, closeAllAction, exitAction;
	private IAction openLibraryAction, revertAction, closeOthersAction;
	private IAction undoAction, redoAction, cutAction, copyAction, pasteAction, deleteAction;
	private IAction buildAction, buildAllAction, runAction, stopAction, checkUnitsAction, checkSnapshotSupportAction, exportRLAction, exportToCloudAction, renderAction, importDatabaseAction;
	private IAction preferencesAction, resetPerspectiveAction, examplesAction, aboutAction;

	public MireMexActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		// The cast holds because add hands back the very object it was given.
		newAction = (NewModelAction) add(new NewModelAction(true, window));
		openAction = add(new OpenModelAction());
		saveAction = add(new SaveAction(window));
		saveAsAction = add(new SaveAsAction(window));
		saveAllAction = add(new SaveAllAction(window));
		closeAction = add(new CloseAction(window));
		closeAllAction = add(new CloseAllAction(window));
		closeOthersAction = add(new CloseOthersAction(window));
		revertAction = add(new RevertAction(window));
		// Still shown in the File menu next to Open, but since it skips add, it gets no selection
		// listener from the window.
		openLibraryAction = new OpenLibraryAction(window); // not registered: it has the Open action's id
		exitAction = add(new ExitAction(window));
		undoAction = add(new UndoAction());
		redoAction = add(new RedoAction());
		cutAction = add(new CutAction());
		copyAction = add(new CopyAction());
		pasteAction = add(new PasteAction());
		deleteAction = add(new DeleteAction());
		buildAction = add(new BuildAction(window));
		buildAllAction = add(new BuildAllAction(window));
		runAction = add(new RunExperimentAction(window));
		stopAction = add(new StopAction(window));
		checkUnitsAction = add(new CheckModelUnitsAction(window));
		checkSnapshotSupportAction = add(new CheckModelSnapshotSupportAction(window));
		exportRLAction = add(new ExportRLAction(window));
		// The & makes C the mnemonic of the menu label.
		exportToCloudAction = add(new ExportToCloudAction(window, "Export to &Cloud..."));
		renderAction = add(new RenderModelAction(window));
		importDatabaseAction = add(new ImportDatabaseAction(window));
		preferencesAction = add(new ShowPreferencesAction());
		resetPerspectiveAction = add(new ResetPerspectiveAction());
		examplesAction = add(new ShowExamplesAction(window));
		// The workbench's standard About action goes through add like the rest, so it is
		// registered too.
		aboutAction = add(ActionFactory.ABOUT.create(window));
	}

	/**
	 * Registers the action and wires it to the window's selection; it returns the action unchanged
	 * so makeActions can register and keep it in one step.
	 */
	private IAction add(IAction action) {
		// register makes the action known to the workbench's key binding service and has it
		// disposed when the window closes.
		register(action);
		// The direct selection-listener case is checked first, so an action implementing both
		// interfaces is hooked only once, directly.
		if (action instanceof ISelectionListener listener) {
			getActionBarConfigurer().getWindowConfigurer().getWindow().getSelectionService().addSelectionListener(listener);
		} else if (action instanceof ISelectionChangedListener listener) { // the Edit menu's: the active part's viewer selection
			// Wraps each workbench selection in an event whose source is the sending part's
			// selection provider, so the action sees that part's viewer as the source.
			getActionBarConfigurer().getWindowConfigurer().getWindow().getSelectionService().addSelectionListener(
					(part, selection) -> listener.selectionChanged(new SelectionChangedEvent(part.getSite().getSelectionProvider(), selection)));
		}
		return action;
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// Standard menu ids let contributions from other plug-ins address this menu by path, e.g.
		// file/additions.
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		// Adds a cascading submenu built by the New action, not a single item.
		fileMenu.add(newAction.getMenuManager());
		fileMenu.add(openAction);
		fileMenu.add(openLibraryAction);
		fileMenu.add(new Separator());
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(saveAllAction);
		fileMenu.add(revertAction);
		fileMenu.add(new Separator());
		fileMenu.add(closeAction);
		fileMenu.add(closeOthersAction);
		fileMenu.add(closeAllAction);
		// Contributed File items land here, after Close All and before Exit.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);

		MenuManager editMenu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new Separator());
		editMenu.add(cutAction);
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.add(deleteAction);
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		// model is this application's own id, so contributions to this menu use the path
		// model/additions.
		MenuManager modelMenu = new MenuManager("&Model", "model");
		modelMenu.add(buildAction);
		modelMenu.add(buildAllAction);
		modelMenu.add(new Separator());
		modelMenu.add(runAction);
		modelMenu.add(stopAction);
		modelMenu.add(new Separator());
		modelMenu.add(checkUnitsAction);
		modelMenu.add(checkSnapshotSupportAction);
		modelMenu.add(new Separator());
		modelMenu.add(exportRLAction);
		modelMenu.add(exportToCloudAction);
		modelMenu.add(renderAction);
		modelMenu.add(importDatabaseAction);
		modelMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		windowMenu.add(resetPerspectiveAction);
		windowMenu.add(new Separator());
		windowMenu.add(preferencesAction);

		MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
		helpMenu.add(examplesAction);
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		// About stays last, after the Help additions group.
		helpMenu.add(aboutAction);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(modelMenu);
		// Menus contributed to the menu bar itself appear here, between Model and Window.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// FLAT draws borderless buttons and RIGHT puts any text to the right of the icon.
		IToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.add(newAction);
		toolBar.add(openAction);
		toolBar.add(saveAction);
		toolBar.add(saveAllAction);
		toolBar.add(new Separator());
		toolBar.add(undoAction);
		toolBar.add(redoAction);
		toolBar.add(new Separator());
		toolBar.add(buildAction);
		toolBar.add(runAction);
		toolBar.add(stopAction);
		// The tool bar joins the cool bar as one item with the id main.
		coolBar.add(new ToolBarContributionItem(toolBar, "main"));
	}
}

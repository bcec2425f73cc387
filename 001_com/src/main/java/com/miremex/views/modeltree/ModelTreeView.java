/*
 * Shows the workspace's models in a tree that is the view's workbench selection provider, with
 * drag and drop and a context menu that is rebuilt from the current selection each time it opens.
 * The actions that track the selection are made once and listen to the viewer; the other entries
 * are made anew for each showing. Other code drives the tree through the public methods: selecting
 * elements, adding to the selection, collapsing, and expanding by element id. All of these use the
 * viewer, so createPartControl must run first.
 */
package com.miremex.views.modeltree;

import com.miremex.objectmodel.elements.util.ModelUtilities;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

import com.miremex.actions.convert.CADData;
import com.miremex.actions.convert.ConvertCADFileToMarkupAction;
import com.miremex.actions.convert.ConvertEOsAction;
import com.miremex.actions.convert.MarkupCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

import com.miremex.actions.database.ReconnectDatabaseAction;
import com.miremex.actions.database.RestoreDatabaseAction;
import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.actions.create.CreateCollectionFromModelTreeViewAction;
import com.miremex.actions.createnew.AbstractNewAction;
import com.miremex.actions.createnew.NewAOCForTableAction;
import com.miremex.actions.createnew.NewDatabaseGroupAction;
import com.miremex.actions.createnew.NewDatabaseViewAction;
import com.miremex.actions.createnew.NewResourceAction;
import com.miremex.actions.refactor.CodeFormatAction;
import com.miremex.actions.refactor.rename.RenameAction;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.ui.ButtonStrings;
import com.miremex.ui.ConvertToMarkupWizard;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ObservableState;
import com.miremex.ui.DatabasePropertiesDialog;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.views.SelectModelElementObserver;
import com.miremex.views.modeltree.dnd.TreeViewDropTargetAdapter;

/**
 * The model tree: the open models and libraries of the workspace with their elements. Its
 * selection is the workbench selection of the view.
 */
public class ModelTreeView extends ViewPart {

	public static final String ID = "com.miremex.views.modeltree.ModelTreeView"; //$NON-NLS-1$

	/**
	 * Its listeners are told of the selections passed to notifyModelElementObserverListeners.
	 */
	private final SelectModelElementObserver observer = new SelectModelElementObserver();

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ModelTreeViewContentProvider());
		viewer.setLabelProvider(new ModelTreeViewDecoratingProvider(new ModelTreeViewLabelProvider()));
		// The workspace is the tree's input; the content provider derives the top elements from
		// it.
		viewer.setInput(MiremexWorkspace.getWorkspace());
		// Workbench views and actions see the tree's selection through the site.
		getSite().setSelectionProvider(viewer);
		// dragged elements travel as a list in the editor's object transfer; dropped model files are opened
		viewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, new Transfer[] { ObjectTransfer.getInstance() }, new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				// The dragged data is the list of selected elements, in selection order.
				event.data = viewer.getStructuredSelection().toList();
			}
		});
		viewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY,
				new Transfer[] { ObjectTransfer.getInstance(), FileTransfer.getInstance() }, new TreeViewDropTargetAdapter(viewer));
		hookContextMenu();
	}

	/**
	 * The tree's context menu: rename, format code, create a collection of the selected
	 * elements when they are of one kind a collection can hold, and convert selected blocks of
	 * older libraries.
	 */
	private void hookContextMenu() {
		RenameAction renameAction = new RenameAction(getSite());
		viewer.addSelectionChangedListener(renameAction);
		// Called once by hand so that the action's enabled state matches the selection before the
		// first change event arrives.
		renameAction.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
		CodeFormatAction formatAction = new CodeFormatAction(getViewSite());
		ReconnectDatabaseAction reconnectAction = new ReconnectDatabaseAction();
		RestoreDatabaseAction restoreAction = new RestoreDatabaseAction();
		// These actions listen to the selection, so their state is already set when the menu adds
		// them.
		viewer.addSelectionChangedListener(reconnectAction);
		viewer.addSelectionChangedListener(restoreAction);
		// The menu picks these actions by position: 0 is database group, 1 database view, 2
		// resource, 3 agent type for a table. Keep this order when changing the array.
		AbstractNewAction[] newActions = { new NewDatabaseGroupAction(), new NewDatabaseViewAction(), new NewResourceAction(),
				new NewAOCForTableAction() };
		for (AbstractNewAction action : newActions) {
			viewer.addSelectionChangedListener(action);
		}
		MenuManager menu = new MenuManager();
		// The menu is emptied before each showing and filled again by the listener, so every entry
		// reflects the selection at that moment.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(manager -> {
			IStructuredSelection selection = viewer.getStructuredSelection();
			manager.add(renameAction);
			// The format action is handed the selection here instead of listening to the viewer.
			formatAction.setSelection(selection);
			manager.add(formatAction);
			// Only the first selected element decides the database entries; the rest of a multiple
			// selection is ignored here.
			if (selection.getFirstElement() instanceof MireMexDatabase database) {
				// the database's export settings, reconnection and restore from a backup
				manager.add(new Action(ButtonStrings.databasePropertiesTitle) {
					@Override
					public void run() {
						DatabasePropertiesDialog dialog = new DatabasePropertiesDialog(database, getSite().getShell());
						// The dialog's command runs through the workspace's command stack only
						// when the dialog is closed with OK.
						if (dialog.open() == org.eclipse.jface.window.Window.OK) {
							MiremexWorkspace.getCommandStack().execute(dialog.getCommand());
						}
					}
				});
				manager.add(reconnectAction);
				manager.add(restoreAction);
				manager.add(newActions[0]);
			}
			// A new database view can be made under a database, a group or a table.
			if (selection.getFirstElement() instanceof MireMexDatabase || selection.getFirstElement() instanceof DatabaseGroup
					|| selection.getFirstElement() instanceof AbstractDatabaseTable) {
				manager.add(newActions[1]);
			}
			if (selection.getFirstElement() instanceof DatabaseTable) {
				manager.add(newActions[3]); // an agent type whose population loads from the table
			}
			// New resource is offered for any selection, even an empty one.
			manager.add(newActions[2]);
			List<AbstractModelElement> elements = new ArrayList<>();
			for (Object o : selection.toList()) {
				if (o instanceof AbstractModelElement element) {
					elements.add(element);
				}
			}
			// A collection is offered only when every selected item is a model element and
			// getCollectionType finds a type for them. For example, with two model elements and
			// one other object selected, elements holds 2 of the 3 items and no collection is
			// offered.
			String type = !elements.isEmpty() && elements.size() == selection.size()
					? AbstractCreateCollectionAction.getCollectionType(elements) : null;
			if (type != null) {
				manager.add(new CreateCollectionFromModelTreeViewAction(elements, type, this));
			}
			// Legacy blocks are embedded objects whose referenced class lies in one of the legacy
			// library packages; embedded objects with no reference are skipped.
			List<EmbeddedObject> legacyBlocks = elements.stream().filter(EmbeddedObject.class::isInstance).map(EmbeddedObject.class::cast)
					.filter(eo -> eo.getAocReference() != null && ModelUtilities.LEGACY_LIBRARY_PACKAGES.contains(eo.getAocReference().getPackageName()))
					.toList();
			// Conversion is offered only when every selected model element is such a block; a
			// single other model element among them hides the entry.
			if (!legacyBlocks.isEmpty() && legacyBlocks.size() == elements.size()) {
				manager.add(new ConvertEOsAction(legacyBlocks, this));
			}
			if (selection.size() == 1 && selection.getFirstElement() instanceof CADDrawing drawing) {
				// the drawing's chosen layers to markup of the chosen kind, those layers hidden
				manager.add(new Action(DialogsMessages.CONVERT_CAD_ACTION_TEXT) {
					@Override
					public void run() {
						ConvertToMarkupWizard wizard = new ConvertToMarkupWizard(drawing);
						if (new WizardDialog(getSite().getShell(), wizard).open() == Window.OK) {
							ObservableState state = wizard.getModel();
							// After OK, the wizard's state supplies the names, model and data
							// source values from which the conversion is built.
							new ConvertCADFileToMarkupAction(drawing, new MarkupCreator(new CADData(drawing, state.names.getValue(), true),
									state.model.getValue(), state.dataSource.getValue())).run();
						}
					}
				});
			}
			// Contributions registered below for this menu go into this group at the end of the
			// menu.
			manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		// Registering the menu lets the workbench add contributions for the tree's selection.
		getSite().registerContextMenu(menu, viewer);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** The tree viewer; null until the view's control is made. */
	public TreeViewer getViewer() {
		return viewer;
	}

	/** Selects the elements of the selection and scrolls to them. */
	public void setSelection(ISelection selection) {
		// Passing true reveals the selected elements, expanding their parents as needed.
		viewer.setSelection(selection, true);
	}

	/** Adds the element to the current selection. */
	public void addToSelection(Object element) {
		// The selection is copied into a new list so it can be extended. An element that is
		// already selected is not added twice, so a repeated call leaves the selection unchanged.
		List<Object> selected = new ArrayList<>(viewer.getStructuredSelection().toList());
		if (!selected.contains(element)) {
			selected.add(element);
		}
		viewer.setSelection(new StructuredSelection(selected), true);
	}

	public void collapseAll() {
		viewer.collapseAll();
	}

	/** Expands exactly the tree's elements whose ids are given. */
	public void setExpandedUniqueElements(Collection<Long> uniqueElementIds) {
		ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
		List<Object> expanded = new ArrayList<>();
		for (Object root : content.getElements(viewer.getInput())) {
			collectExpanded(content, root, uniqueElementIds, expanded);
		}
		// Elements that were not collected are collapsed, so afterwards only the listed elements
		// are expanded.
		viewer.setExpandedElements(expanded.toArray());
	}

	private static void collectExpanded(ITreeContentProvider content, Object element, Collection<Long> ids, List<Object> expanded) {
		// Only model elements can match an id; other nodes are never expanded, but their children
		// are still searched.
		if (element instanceof AbstractModelElement modelElement && ids.contains(modelElement.getId())) {
			expanded.add(element);
		}
		// Children are visited whether or not their parent matched, so a listed element under an
		// unlisted parent is still found; the walk covers the whole tree.
		for (Object child : content.getChildren(element)) {
			collectExpanded(content, child, ids, expanded);
		}
	}

	/** Tells the listeners of the view's observer to select the elements. */
	public void notifyModelElementObserverListeners(IStructuredSelection selection) {
		observer.notifyListeners(selection);
	}
}

/*
 * Lets the user pick a workspace model from a read-only combo and mark, in a checkbox tree of the
 * model's folder, which files to include. Selecting a model calls loadModel, which shuts down that
 * model's database if it is running, points the tree at the model folder and resets gray and
 * loaded tracking. Children load in the background through DeferredTreeContentManager;
 * DeferredUpdateJobListener records finished nodes and checks the children of checked parents.
 * Checking spreads down through loaded children and up through updateParentState, which grays
 * parents with mixed children. getCheckedFiles walks grayed nodes into their children and returns
 * the fully checked ones.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class ModelSelectionPage extends WizardPage {

	private Label modelLabel;
	// box of models
	private Combo modelCombo;
	// file of the selected model
	private File modelFile;
	// viewer of the files in the model folder
	private CheckboxTreeViewer treeViewer;

	/**
	 * grayedNodes lists parents currently shown grayed so they can be un-grayed on reset.
	 * expandedNodes lists nodes whose children finished loading; setNodeChecked recurses only into
	 * these or into currently expanded nodes.
	 */
	private List<Object> grayedNodes = new ArrayList<>();
	private Set<Object> expandedNodes = new HashSet<>();
	private FileTreeAdapter rootNode;
	/**
	 * This map is filled in createControl. With duplicate model names, the later model replaces
	 * the earlier one in the map while both names stay in the combo.
	 */
	final Map<String, Model> modelsByName = new HashMap<>();

	private DeferredUpdateJobListener jobListener = new DeferredUpdateJobListener();

	protected ModelSelectionPage() {
		super(new LongArrayString(new long[]{-6905931812922326794L, -3883911481498942897L, 8917067212806455076L, 5447521566517806888L}).toString());
		setTitle(UiStrings.modelSelectionTitle);
		setDescription(UiStrings.modelSelectionDescription);
		setPageComplete(false);
	}

	public void createControl(final Composite parent) {
		Composite compositeMain = new Composite(parent, SWT.NONE); {
			GridLayout gridLayout = new GridLayout(3, false);
			compositeMain.setLayout(gridLayout);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(compositeMain, "com.miremex.core.MireMexSupport");
		}

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 1;
		// Model Label
		{
			modelLabel = new Label(compositeMain, SWT.NONE);
			modelLabel.setText(UiStrings.model + ":");
			modelLabel.setLayoutData(gridData);
		}

		// Model Combo
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 2;
		modelCombo = new Combo(compositeMain, SWT.READ_ONLY);

		Collection<?> models = MiremexWorkspace.getWorkspace().getModels();
		Iterator<?> iterator = models.iterator();

		// The array is sized to the collection, and combo order follows the iteration order of
		// getModels.
		final String[] modelNames = new String[models.size()];
		int foundModelIndex = 0;
		while (iterator.hasNext()) {
			Model model = (Model) iterator.next();
			String name = model.getName();
			modelNames[foundModelIndex] = name;
			modelsByName.put(name, model);
			foundModelIndex++;
		}
		modelCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				notifySelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			private void notifySelection() {
			    int index = modelCombo.getSelectionIndex();
				String selectedModelName = modelCombo.getItem(index);
				selectModel(selectedModelName);
			}
		});

		// The cast means this page must be hosted by a LicenseOptionsDialog. The check runs on
		// every repaint, so the button becomes enabled as soon as any item is selected.
		modelCombo.addPaintListener(new PaintListener() { // enables a wizard button once a model is selected

			@Override
			public void paintControl(PaintEvent e) {
				if (modelCombo.getSelectionIndex() != -1)
					((LicenseOptionsDialog)getContainer()).setButtonEnabled(16, true);
			}
		});
		modelCombo.setLayoutData(gridData);

		// create tree viewer for models
		{
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.verticalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			gridData.horizontalSpan = 3;
			treeViewer = new CheckboxTreeViewer(compositeMain, SWT.BORDER | SWT.MULTI);
			// Hash lookup relies on FileTreeAdapter equals and hashCode, the same identity that
			// grayedNodes and expandedNodes use.
			treeViewer.setUseHashlookup(true);
			treeViewer.setContentProvider(new ModelTreeContentProvider());
			treeViewer.setLabelProvider(new WorkbenchLabelProvider());
			treeViewer.addCheckStateListener(new ICheckStateListener() {

				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					onCheckStateChanged(event);
				}
			});
			Tree tree = (Tree) treeViewer.getControl();
			tree.setLayoutData(gridData);
			MenuManager menuManager = new MenuManager();
			Menu menu = menuManager.createContextMenu(tree);
			menuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					addClearAction(manager);
				}					
			});
			// The menu is emptied before each showing, and the listener adds back the single
			// select-all action.
			menuManager.setRemoveAllWhenShown(true);
			tree.setMenu(menu);
		}

		// select the first model, if there is any
		if (modelNames.length != 0) {
			modelCombo.setItems(modelNames);
			modelCombo.select(0);
			selectModel(modelCombo.getItem(0));
		}
		setControl(compositeMain);
	}

	private void selectModel(String selectedModelName) {
		loadModel(modelsByName.get(selectedModelName));
	}

	private void addClearAction(IMenuManager manager) {
		// Checks every loaded node and removes all gray marks, leaving the whole tree fully
		// checked.
		Action clearAction = new Action(ActionText.selectAll) {			
			public void run() {
				setAllChecked(true);
				for (Object element : grayedNodes)
					treeViewer.setGrayed(element, false);
				grayedNodes.clear();
			}			
		};
		manager.add(clearAction);		
	}

	private void onCheckStateChanged(CheckStateChangedEvent event) {

		Object element = event.getElement();
		boolean checked = event.getChecked();
		FileTreeAdapter adapter =  (FileTreeAdapter) element;

		// the model file itself always stays checked
		if (!checked && modelFile.equals(adapter.getFile())) {
			treeViewer.setChecked(element, true);
			return;
		}

		// The clicked node is now fully on or off, so it loses any gray mark before its children
		// follow it and its ancestors are recomputed.
		treeViewer.setGrayed(element, false);
		grayedNodes.remove(element);

		FileTreeAdapter adapterElement = (FileTreeAdapter) element;
		setChildrenChecked(adapterElement, checked);
		updateParentState(adapter, checked);
	}

	/**
	 * Recomputes each ancestor up to the root, where getParentNode is null. Example: with children
	 * A checked and B unchecked, checking B makes every child match, so the parent becomes checked
	 * and not gray. Unchecking only A while B stays checked leaves a mismatch, so the parent
	 * becomes grayed and also checked, because the expression is !allChecked || checked.
	 */
	private void updateParentState(FileTreeAdapter adapter, boolean checked) {

		if (adapter == null || adapter.getParentNode() == null)
			return;

		Object parent = adapter.getParentNode();

		boolean allChecked = true;
		Object grayedChild = null;
		Object[] children = ((FileTreeAdapter) parent).loadChildren();

		// The loop stops at the first child whose state differs from the new one or that is itself
		// gray.
		for (int i = children.length - 1; i >= 0; i--) {
			if (treeViewer.getChecked(children[i]) != checked || treeViewer.getGrayed(children[i])) {
				allChecked = false;
				break;
			}
		}
		if (!allChecked) {
			grayedNodes.add(parent);
		} else {
			grayedNodes.remove(parent);
		}
		treeViewer.setGrayed(parent, !allChecked);
		treeViewer.setChecked(parent, !allChecked || checked);
		updateParentState((FileTreeAdapter) parent, checked);

	}

	/**
	 * This always reports complete, so the setPageComplete(false) in the constructor has no effect
	 * on navigation.
	 */
	@Override
	public boolean isPageComplete() {
		return true;
	}

	/**
	 * model must be non-null. A database shutdown failure is only logged, and loading continues.
	 * Gray marks are dropped after the new input is set, and the loaded-node set is cleared
	 * because the adapters belong to the old tree.
	 */
	public void loadModel(Model model) {
		// shut down the model's database if it is running
		try {
			MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
		} catch (SQLException e) {
			ErrorHandlingUtils.log(e);
		}

		modelFile = new File(model.getFileName());
		rootNode = new FileTreeAdapter(new File(model.getModelFolder()));
		treeViewer.setInput(rootNode);
		for (Object element : grayedNodes) {
			treeViewer.setGrayed(element, false);
		}
		grayedNodes.clear();
		expandedNodes.clear();
	}

	private void setAllChecked(boolean checked) {		
		setChildrenChecked(rootNode, checked);
	}

	private void setChildrenChecked(FileTreeAdapter parent, boolean checked) {
		if (parent != null) {
			for (Object element : parent.loadChildren())
				setNodeChecked((FileTreeAdapter) element, checked);
		}
	}

	private void setNodeChecked(FileTreeAdapter node, boolean checked) {
		treeViewer.setChecked(node, checked);

		// Only expanded or already loaded nodes are descended into. Unloaded children are handled
		// later by DeferredUpdateJobListener, which checks them once the parent's load finishes if
		// the parent is checked.
		boolean expanded = treeViewer.getExpandedState(node) || expandedNodes.contains(node);
		if (expanded)
			setChildrenChecked(node, checked);
	}

	/**
	 * A gray node is descended into, a fully checked node stands for its whole subtree, and an
	 * unchecked node adds nothing. For example, a grayed folder with checked a and unchecked b
	 * yields [a], while a checked folder yields just the folder.
	 */
	private List<FileTreeAdapter> collectCheckedNodes(FileTreeAdapter parent) {
		List<FileTreeAdapter> checkedNodes = new ArrayList<FileTreeAdapter>();
		if (treeViewer.getGrayed(parent)) {
			for (Object element : parent.loadChildren()) {
				checkedNodes.addAll(collectCheckedNodes((FileTreeAdapter) element));
			}
		} else if (treeViewer.getChecked(parent)) {
			checkedNodes.add(parent);
		}
		return checkedNodes;
	}

	private static File[] toFileArray(List<FileTreeAdapter> files) {
		if (files == null) {
			return null;
		}
		File[] fileArray = new File[files.size()];
		for (int i = 0; i < fileArray.length; i++) {
			fileArray[i] = files.get(i).getFile();
		}
		return fileArray;		
	}

	/**
	 * The root itself is never returned; the walk starts at its children. With no model loaded,
	 * the result is an empty array.
	 */
	public File[] getCheckedFiles() {
		List<FileTreeAdapter> checkedFiles = new ArrayList<FileTreeAdapter>();
		if (rootNode != null) {
			for (Object element : rootNode.loadChildren()) {
				checkedFiles.addAll(collectCheckedNodes((FileTreeAdapter) element));
			}
		}
		return toFileArray(checkedFiles);
	}

	/**
	 * A model must be selected; with none selected the index is -1 and Combo.getItem rejects it.
	 */
	public Model getSelectedModel() {
	    int index = modelCombo.getSelectionIndex();
		String nameModel = modelCombo.getItem(index);
		return modelsByName.get(nameModel);
	}

	/**
	 * Tracks the node whose children are being loaded. When loading is done,
	 * the node is remembered as loaded and, if it is checked or is the root,
	 * its children are checked.
	 */
	private class DeferredUpdateJobListener extends JobChangeAdapter {
		// updated pending node
		private Object pendingNode;

		/**
		 * Sets the node whose children are currently loading.
		 *
		 * @param element
		 *            Parent node that is currently loading
		 */
		public void setPendingNode(Object element) {
			pendingNode = element;
		}

		/**
		 * pendingNode holds only the last node passed to getChildren. The root counts as checked,
		 * so a newly loaded model starts with its top-level entries checked.
		 */
		@Override
		public void done(IJobChangeEvent event) {
			if (pendingNode == null)
				return;

			expandedNodes.add(pendingNode);
			boolean checked = treeViewer.getChecked(pendingNode) || pendingNode.equals(rootNode);
			if (checked) {
				setChildrenChecked((FileTreeAdapter) pendingNode, true);
			}
		}
	}

	private class ModelTreeContentProvider extends WorkbenchContentProvider {

		private DeferredTreeContentManager deferredManager;

		private ModelTreeContentProvider() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (v instanceof AbstractTreeViewer) {
				deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) v);
				deferredManager.addUpdateCompleteListener(jobListener);
			}
			super.inputChanged(v, oldInput, newInput);
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof FileTreeAdapter) {
				return ((FileTreeAdapter) element).getParentNode();
			}
			return null;
		}

		/**
		 * Any element other than a FileTreeAdapter is reported as having children if it is
		 * non-null.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof FileTreeAdapter) {
				return ((FileTreeAdapter) element).isContainer();
			}
			return (element != null) ? true : false;
		}

		/**
		 * This returns null until inputChanged has created the deferred manager.
		 */
		public Object[] getChildren(Object parentElement) {
			Object[] result = null;
			if (deferredManager != null) {
				// set element to be pending in order to get notification of
				// update completed
				jobListener.setPendingNode(parentElement);
				result = deferredManager.getChildren(parentElement);
			}
			return result;
		}

	}
}

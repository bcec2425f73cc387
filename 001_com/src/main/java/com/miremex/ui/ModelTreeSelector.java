/*
 * Lets the user pick which files under a model's folder are uploaded along with it: a checkbox
 * bound to the model's uploadSources flag enables or disables a checkbox tree whose children load
 * in background jobs. Checking a node spreads to its already fetched descendants and recomputes
 * grayed and checked states up the ancestor chain, while grayedItems and expandedItems remember
 * partial folders and fetched nodes. When a fetch ends, TreeUpdateListener checks the new children
 * of checked nodes, and getCheckedFiles turns the tree into a list where a fully checked folder is
 * one entry.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class ModelTreeSelector extends Composite
{
	private CloudPublishModel model;
	private Button enabledCheckbox;
	private CheckboxTreeViewer treeViewer;
	private File modelFile;
	/**
	 * The viewer's input; it has no row of its own, so its children are the top-level items.
	 */
	private FileTreeAdapter rootNode;
	/**
	 * Nodes marked grayed, kept so select all, deselect all and setModel can clear each gray mark.
	 */
	private List<Object> grayedItems = new ArrayList<>();
	/**
	 * Nodes whose children have finished loading; setNodeChecked descends into these even when
	 * collapsed.
	 */
	private Set<Object> expandedItems = new HashSet<>();
	private TreeUpdateListener updateListener = new TreeUpdateListener();

	ModelTreeSelector(CloudPublishModel model, Composite parent)
	{
		super(parent, SWT.NONE);
		this.model = model;
		setupLayout();
		createControls();
		// Runs after createControls, so the onToggleChanged call made there finds no input and
		// checks nothing yet.
		setModel(model.getModel());
	}

	private void setupLayout()
	{
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 15;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}

	private void createControls()
	{
		enabledCheckbox = new Button(this, SWT.CHECK);
		enabledCheckbox.setText(UiStrings.uploadSourcesCheckboxText);
		enabledCheckbox.setSelection(model.uploadSources.getValue());
		enabledCheckbox.addListener(SWT.Selection, event -> onToggleChanged());
		enabledCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.verticalIndent = 10;
		Label label = new Label(this, SWT.WRAP);
		label.setText(UiStrings.uploadSourcesTreeLabel);
		label.setLayoutData(layoutData);

		treeViewer = new CheckboxTreeViewer(this, SWT.MULTI | SWT.BORDER);
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(new ModelContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.addCheckStateListener(new ICheckStateListener()
		{
			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				onCheckStateChanged(event);
			}
		});
		Tree tree = (Tree) treeViewer.getControl();
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		MenuManager menuMgr = new MenuManager();
		Menu contextMenu = menuMgr.createContextMenu(tree);
		menuMgr.addMenuListener(new IMenuListener()
		{
			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		menuMgr.setRemoveAllWhenShown(true);
		tree.setMenu(contextMenu);

		onToggleChanged();
	}

	public void onToggleChanged()
	{
		boolean isChecked = enabledCheckbox.getSelection();
		model.uploadSources.setValue(isChecked);
		treeViewer.getTree().setEnabled(isChecked);
		if (isChecked)
		{
			// Re-checks the model file each time the upload is turned on, since unchecking it is
			// what turns the upload off.
			selectCurrentModel();
		}
	}

	public void refresh()
	{
		enabledCheckbox.setSelection(model.uploadSources.getValue());
		onToggleChanged();
	}

	private void fillContextMenu(IMenuManager manager)
	{
		manager.add(new Action(ActionText.selectAll)
		{
			@Override
			public void run()
			{
				setAllChecked(true);
				for (Object item : grayedItems)
				{
					treeViewer.setGrayed(item, false);
				}
				grayedItems.clear();
			}
		});
		manager.add(new Action(ActionText.deselectAll)
		{
			@Override
			public void run()
			{
				setAllChecked(false);
				for (Object item : grayedItems)
				{
					treeViewer.setGrayed(item, false);
				}
				grayedItems.clear();
				// Deselect all leaves the model file checked, because unchecking it would switch
				// the upload off.
				selectCurrentModel();
			}
		});
	}

	private void selectCurrentModel()
	{
		FileTreeAdapter root = (FileTreeAdapter) treeViewer.getInput();
		if (root == null)
		{
			return;
		}
		// Only the top-level children are searched, so the model file is found only if it lies
		// directly in the model folder.
		for (Object block : root.loadChildren())
		{
			if (block instanceof FileTreeAdapter && modelFile.equals(((FileTreeAdapter) block).getFile()))
			{
				setNodeChecked((FileTreeAdapter) block, true);
				break;
			}
		}
	}

	private void onCheckStateChanged(CheckStateChangedEvent event)
	{
		Object element = event.getElement();
		boolean isChecked = event.getChecked();

		FileTreeAdapter treeNode = (FileTreeAdapter) element;
		// Unchecking the model file turns the whole upload off instead of spreading to other
		// nodes.
		if (!isChecked && (modelFile.equals(treeNode.getFile())))
		{
			enabledCheckbox.setSelection(false);
			onToggleChanged();
			return;
		}
		// Clearing the gray mark makes the node a plain checked or unchecked entry for
		// collectCheckedNodes and for its parent's check below.
		treeViewer.setGrayed(element, false);
		grayedItems.remove(element);
		setChildrenChecked((FileTreeAdapter) element, isChecked);
		updateParentState(treeNode, isChecked);
	}

	private void updateParentState(FileTreeAdapter element, boolean checked)
	{
		if (element == null || element.getParentNode() == null)
		{
			return;
		}
		Object parent = element.getParentNode();

		boolean isFullyChecked = true;
		// Example with three unchecked children and the first just checked: the other two differ
		// from the new state, so the parent becomes grayed and checked; once all three are checked
		// and none grayed, the gray is removed.
		for (Object item : ((FileTreeAdapter)parent).loadChildren())
		{
			if (treeViewer.getChecked(item) != checked || treeViewer.getGrayed(item))
			{
				isFullyChecked = false;
				break;
			}
		}
		if (!isFullyChecked)
		{
			grayedItems.add(parent);
		}
		else
		{
			grayedItems.remove(parent);
		}
		treeViewer.setGrayed(parent, !isFullyChecked);
		treeViewer.setChecked(parent, isFullyChecked || checked);
		// Repeats one level up until a node without a parent node is reached.
		updateParentState((FileTreeAdapter) parent, checked);
	}

	public boolean isTreeEnabled()
	{
		return true;
	}
	
	public void setModel(Model model)
	{
		modelFile = new File(model.getFileName());
		rootNode = new FileTreeAdapter(new File(model.getModelFolder()));
		treeViewer.setInput(rootNode);
		for (Object item : grayedItems)
		{
			treeViewer.setGrayed(item, false);
		}
		grayedItems.clear();
		expandedItems.clear();
	}

	private void setAllChecked(boolean checked)
	{
		setChildrenChecked(rootNode, checked);
	}
	
	private void setChildrenChecked(FileTreeAdapter element, boolean checked)
	{
		if (element != null)
		{
			for (Object item : element.loadChildren())
			{
				setNodeChecked((FileTreeAdapter) item, checked);
			}
		}
	}

	private void setNodeChecked(FileTreeAdapter node, boolean checked)
	{
		treeViewer.setChecked(node, checked);
		// Children that have not been fetched are left alone; they get this node's state when
		// their fetch ends.
		if (treeViewer.getExpandedState(node) || expandedItems.contains(node))
		{
			setChildrenChecked(node, checked);
		}
	}

	private List<FileTreeAdapter> collectCheckedNodes(FileTreeAdapter node)
	{
		List<FileTreeAdapter> result = new ArrayList<>();
		// A grayed node is partial, so only its checked descendants are collected; a checked,
		// non-grayed node stands for its whole subtree and is returned alone. E.g. a fully checked
		// folder A and a grayed folder B holding one checked file b1 give [A, b1].
		if (treeViewer.getGrayed(node))
		{
			for (Object subnode : node.loadChildren())
			{
				result.addAll(collectCheckedNodes((FileTreeAdapter) subnode));
			}
			return result;
		}
		if (treeViewer.getChecked(node))
		{
			result.add(node);
		}
		return result;
	}
	
	public File[] getCheckedFiles()
	{
		List<FileTreeAdapter> checkedNodes = new ArrayList<>();
		if (rootNode != null)
		{
			for (Object node : rootNode.loadChildren())
			{
				checkedNodes.addAll(collectCheckedNodes((FileTreeAdapter) node));
			}
		}
		File[] result = new File[checkedNodes.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = checkedNodes.get(i).getFile();
		}
		return result;
	}

	private class ModelContentProvider extends WorkbenchContentProvider
	{
		private DeferredTreeContentManager deferredManager;

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			if (viewer instanceof AbstractTreeViewer)
			{
				// A new manager is made for each input and given the shared listener, so its fetch
				// jobs report to updateListener.
				deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
				deferredManager.addUpdateCompleteListener(updateListener);
			}
			super.inputChanged(viewer, oldInput, newInput);
		}

		public Object getParent(Object element)
		{
			if (element instanceof FileTreeAdapter)
			{
				return ((FileTreeAdapter) element).getParentNode();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element)
		{
			if (element instanceof FileTreeAdapter)
			{
				return ((FileTreeAdapter) element).isContainer();
			}
			return element != null;
		}

		@Override
		public Object[] getChildren(Object parentElement)
		{
			if (deferredManager != null)
			{
				// Every request is remembered until its fetch ends. The listener uses them to spread
				// check state once the fetch job ends.
				updateListener.setLastElement(parentElement);
				return deferredManager.getChildren(parentElement);
			}
			return null;
		}
	}
	
	/**
	 * When a fetch job ends, marks every requested element whose fetch has finished as loaded. If
	 * it is checked, its new children are checked too.
	 */
	private class TreeUpdateListener extends JobChangeAdapter
	{
		private final Set<Object> pendingElements = new HashSet<>();

		public void setLastElement(Object element)
		{
			if (element != null)
			{
				pendingElements.add(element);
			}
		}

		@Override
		public void done(IJobChangeEvent event)
		{
			// Iterates over a copy because finished elements are removed from the set inside the
			// loop.
			for (Object element : new ArrayList<>(pendingElements))
			{
				// A job ending does not mean this element's fetch did; a remaining placeholder
				// child means it is still loading.
				if (isStillFetching(element))
				{
					continue;
				}
				pendingElements.remove(element);
				expandedItems.add(element);
				// The root counts as checked, so all its children are checked when they first
				// load.
				boolean isChecked = treeViewer.getChecked(element) || element.equals(rootNode);
				if (isChecked)
				{
					setChildrenChecked((FileTreeAdapter) element, true);
				}
			}
		}

		private boolean isStillFetching(Object element)
		{
			// When the widget is the Tree itself, as for the input, its top-level items are
			// examined; an element with no widget has no placeholder and counts as loaded.
			Widget widget = treeViewer.testFindItem(element);
			Item[] items = widget instanceof TreeItem ? ((TreeItem) widget).getItems()
				: widget instanceof Tree ? ((Tree) widget).getItems() : new Item[0];
			for (Item item : items)
			{
				if (item.getData() instanceof PendingUpdateAdapter)
				{
					return true;
				}
			}
			return false;
		}
	}
}

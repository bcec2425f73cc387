package com.miremex.actions.create;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * <p>{@link CreateCollectionFromModelTreeViewAction} is an action to create
 * a collection variable from a selection in the Model Tree View.
 *
 * <p>Use the {@code static} method
 * {@link AbstractCreateCollectionAction#getCollectionType(java.util.Collection)}
 * for determining whether collection creation is enabled on the current selection,
 * i.e., if the selection contains elements of uniform type, which can be stored
 * in a collection.
 */
public class CreateCollectionFromModelTreeViewAction extends
		AbstractCreateCollectionAction {

	/**
	 * The view that receives the selection of the new collection.
	 */
	ModelTreeView treeView;

	public CreateCollectionFromModelTreeViewAction(
			List<AbstractModelElement> modelElements, String elementClassName,
			ModelTreeView treeView) {
		super(modelElements, elementClassName);
		this.treeView = treeView;
	}

	@Override
	public void run() {
		// The new collection variable is selected in the tree, and observers are notified of the
		// same selection.
		StructuredSelection selection = new StructuredSelection(createCollection());
		treeView.setSelection(selection);
		treeView.notifyModelElementObserverListeners(selection);
	}
}

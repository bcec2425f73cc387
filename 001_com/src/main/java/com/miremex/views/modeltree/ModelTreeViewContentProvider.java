/*
 * Supplies the JFace tree viewer with model-tree nodes. getElements and getChildren both read an
 * ITreeNode's tree children and drop any Resource that the ResourceManager model-tree filter
 * rejects; database tables get no children. hasChildren asks groups directly and computes the
 * filtered children for every other node, and getParent reads the node's tree parent. The provider
 * keeps no state, so dispose and inputChanged do nothing.
 */
package com.miremex.views.modeltree;

import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ModelTreeViewContentProvider implements ITreeContentProvider {
	/**
	 * Database tables show no children in the model tree.
	 *
	 * @param element an element
	 * @return true if element is not database table
	 */
	private static boolean isNotDatabaseTable(final Object element) {
		return element instanceof AbstractDatabaseTable == false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
	}

	@Override
	public Object[] getChildren(final Object parent) {
		// The assert runs only with assertions enabled; the table check comes first, so a database
		// table is never cast.
		assert parent instanceof ITreeNode;
		return isNotDatabaseTable(parent) ?
				filterResources(((ITreeNode) parent).getTreeChildren()) :
				new Object[0];
	}

	@Override
	public boolean hasChildren(final Object element) {
		// Groups answer from hasTreeChildren, which bypasses the resource filter; other nodes
		// count their filtered children.
		if (element instanceof AbstractGroup) {
			return ((AbstractGroup) element).hasTreeChildren();
		}
		final Object[] children = getChildren(element);
		if (children != null && children.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(final Object element) {
		assert element instanceof ITreeNode;
		return ((ITreeNode) element).getTreeParent();
	}

	private Object[] filterResources(final Object[] children) {
		if (children != null) {
			// Non-Resource children are always kept, and a Resource stays only if the predicate
			// accepts it.
			return new ArrayList<>(Arrays.asList(children)).stream().filter(x -> {
				if (x instanceof Resource == false) {
					return true;
				}
				return ResourceManager.RESOURCE_FILTER_FOR_MODEL_TREE_VIEW.test((Resource) x);
			}).collect(Collectors.toList()).toArray();
		}
		// A null child array is returned unchanged, and hasChildren reads it as having no
		// children.
		return children;
	}
}

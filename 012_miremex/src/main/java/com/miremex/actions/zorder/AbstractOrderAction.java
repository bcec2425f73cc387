/*
 * Subclasses act on the elements this base class collects from each selection change. They only
 * run while every selected element shares one parent, and that parent can reorder its children.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Base of the four z-order actions: keeps the selected elements, which the actions move within
 * their container's layer order. It is enabled when the selection holds elements of one orderable
 * container only.
 */
public abstract class AbstractOrderAction extends Action implements ISelectionChangedListener {

	/**
	 * Holds the current selection's elements only while the action is enabled, and an empty list
	 * otherwise.
	 */
	protected Collection<OMAbstractModelElement> elements = new ArrayList<>();

	protected AbstractOrderAction() {
		// Disabled until update sees a first selection.
		setEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		update(event.getSelection());
	}

	public void update(ISelection selection) {
		List<OMAbstractModelElement> selected = new ArrayList<>();
		Object container = null;
		// A selection that is empty or not structured disables the action straight away.
		boolean orderable = selection instanceof IStructuredSelection && !selection.isEmpty();
		if (orderable) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				if (!(o instanceof OMAbstractModelElement)) {
					orderable = false;
					break;
				}
				OMAbstractModelElement element = (OMAbstractModelElement) o;
				// The first element fixes the container. If its parent is null, the check below
				// fails and the action is disabled.
				if (container == null) {
					container = element.getParent();
				}
				// For the first element this only tests whether the container can be ordered. For
				// later elements, one with another parent, such as elements of two different
				// containers, disables the action.
				if (!(container instanceof IOrderableContainer) || element.getParent() != container) {
					orderable = false;
					break;
				}
				selected.add(element);
			}
		}
		// A rejected selection clears the elements, so no subclass acts on a partly collected
		// list.
		elements = orderable ? selected : new ArrayList<>();
		setEnabled(orderable);
	}
}

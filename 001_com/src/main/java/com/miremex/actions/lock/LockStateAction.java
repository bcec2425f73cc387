/*
 * Base for actions that set or clear the lock property of the selected animation layer elements.
 * Subclasses supply the target value, the per-element enable test and the two label texts. Each
 * selection change stores the structured selection and then refreshes the action's text and
 * enabled state. run applies a property change command for that stored selection on the workspace
 * command stack, then sets the same selection on the tree view again.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class LockStateAction extends Action implements ISelectionChangedListener {

	/** Текущее выделение */
	private StructuredSelection selection;

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof StructuredSelection) {
			selection = (StructuredSelection) event.getSelection();
		} else {
			selection = null;
		}
		updateText();
		updateEnabled();
	}

	/**
	 * Возвращает true в том случае, если action должно быть доступно для переданного элемента.
	 */
	protected abstract boolean checkEnableCondition(AbstractAnimationLayerElement element);

	/**
	 * The action is enabled only if at least one selected animation layer element passes the
	 * subclass test. Other objects in the selection are skipped, and an empty or non-structured
	 * selection leaves it disabled.
	 */
	private void updateEnabled() {
		setEnabled(false);
		if (selection == null || selection.isEmpty()) {
			return;
		}
		Iterator<?> iterator = selection.iterator();
		while (iterator.hasNext()) {
			Object current = iterator.next();
			if (!(current instanceof AbstractAnimationLayerElement)) {
				continue;
			}
			if (checkEnableCondition((AbstractAnimationLayerElement) current)) {
				setEnabled(true);
				break;
			}
		}
	}

	protected abstract String getSingleSelectionText();

	protected abstract String getMultiplySelectionText();

	/**
	 * More than one selected object picks the multiple-selection text; no selection or one object
	 * picks the single-selection text.
	 */
	private void updateText() {
		setText(selection != null && selection.size() > 1 ? getMultiplySelectionText() : getSingleSelectionText());
	}

	protected abstract boolean getLockPropertyValue();

	@Override
	public void run() {
		PropertyChangeCommand command = new PropertyChangeCommand(selection, "Lock Shape", getLockPropertyValue());
		MiremexWorkspace.getCommandStack().execute(command);
		CommandUtil.getTreeView().setSelection(selection);
	}

}

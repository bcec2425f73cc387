package com.miremex.actions;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

public abstract class AbstractSelectionListenerAction extends AbstractSimpleAction implements ISelectionListener {

	protected ISelection selection = StructuredSelection.EMPTY;

	protected ISelection previousSelection = StructuredSelection.EMPTY;

	protected ISelection actualSelecton = StructuredSelection.EMPTY;

	/**
	 * Creates new instance of AbstractSelectionListenerAction.
	 *
	 * @param window IWorkbenchWindow instance
	 */
	public AbstractSelectionListenerAction(IWorkbenchWindow window) {
		super(window);
	}

	/**
	 * Updates the tracked selections and the enablement of the action.
	 *
	 * @param part Workbench part
	 * @param selection Selection
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		if (this.selection != null && !isEmpty(this.selection)) previousSelection = this.selection;
		actualSelecton = selection;
		if (isEmpty(selection)) {
			try {
				IWorkbenchPart workPart = null;
				IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (activeWindow != null && activeWindow.getActivePage() != null) {
					workPart = activeWindow.getActivePage().getActivePart();
				}
				// An empty selection coming from the property sheet keeps the previous one
				if (workPart != null && workPart instanceof PropertySheet) {
					actualSelecton = previousSelection;
				} else {
					previousSelection = selection;
				}
			} catch (NullPointerException npe) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), npe);
				previousSelection = selection;
			}
		}
		setEnabled(!isEmpty(actualSelecton));
	}
	
	/**
	 * Checks whether structured selection is empty or not.
	 *
	 * @param selection Selection to check
	 * @return <code>true</code> if selection is empty, <code>false</code> - otherwise.
	 */
	public static boolean isEmpty(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			return ((IStructuredSelection) selection).size() == 0;
		}
		return selection.isEmpty();
	}
}

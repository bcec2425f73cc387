/*
 * Edit action that copies the current viewer selection to the clipboard through EditUtils. It
 * listens for selection changes, stores the latest selection and re-evaluates enablement each
 * time. It stays disabled until the first non-empty, copyable selection arrives.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionStrings;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class CopyAction
extends Action
implements ISelectionChangedListener {

	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private ISelection selection;

	public CopyAction() {
		setText(ActionStrings.copyActionText);
		setImageDescriptor(imageManager.findImage("icons/etool16/Copy_edit.gif"));
		setActionDefinitionId(CommandConstants.COPY_COMMAND);
		setEnabled(false);
	}

	@Override
	public void run() {
		// The cast matches isCopyEnabled, which enables the action only for IStructuredSelection
		// instances.
		EditUtils.copyToClipboard((IStructuredSelection) selection);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		selection = event.getSelection();
		// Enablement is recomputed on every change, so clearing the selection disables the action
		// again.
		setEnabled(isCopyEnabled());
	}

	private boolean isCopyEnabled() {
		if (selection.isEmpty()) {
			return false;
		}
		
		// Only StructuredSelection gets the per-element clipboard check. Any other non-empty
		// IStructuredSelection counts as copyable.
		return (selection instanceof StructuredSelection)
		   ? EditUtils.isCopyToClipboardAllowed(((StructuredSelection)selection).toList())
		   : selection instanceof IStructuredSelection;
	}

}

/*
 * Copies the absolute path of the resource selected in a tree onto the system clipboard.
 * selectionChanged keeps the stored element and the enabled state in step with the current
 * selection. run reads that stored element, turns it into a path string through absolutePathOf and
 * places it on the AWT clipboard.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.ui.ActionStrings;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The CopyPathToClipboardAction executes the "Copy to Clipboard" menu item.
 */
public class CopyPathToClipboardAction extends AbstractSelectionListenerAction {

	/**
	 * Holds the first element of the latest tree selection, but only when it is a Resource;
	 * otherwise it is null.
	 */
	private AbstractModelElement selectedElement;

	/**
	 * Constructs a CopyPathToClipboardAction.
	 *
	 * @param window workbench window
	 */
	public CopyPathToClipboardAction(IWorkbenchWindow window) {
		super(window);

		setId("com.miremex.actions.file.CopyToClipboardAction");
		setText(ActionStrings.copyPathToClipboard);
		setEnabled(true);
	}

	@Override
	public void run() {
		// Null until a Resource has been selected, or after the selection moved elsewhere; nothing
		// is copied then.
		if (selectedElement == null) return;

		Optional<String> path = absolutePathOf(selectedElement);
		if (path.isPresent()) {
			StringSelection stringSelection = new StringSelection(path.get());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No clipboard owner is passed, so this action is not told when another program
			// replaces the contents.
			clipboard.setContents(stringSelection, null);
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);

		if (selection instanceof TreeSelection) {
			Object firstElement = ((TreeSelection) selection).getFirstElement();

			if (firstElement instanceof Resource) {
				selectedElement = (AbstractModelElement) firstElement;
				setEnabled(true);
				return;
			}
		}

		selectedElement = null;
		setEnabled(false);
	}

	private Optional<String> absolutePathOf(AbstractModelElement element) {
		if (element instanceof Resource) {
			Resource resource = (Resource) element;
			return Optional.of(resource.getAbsolutePath().toString());
		}

		return Optional.empty();
	}

}

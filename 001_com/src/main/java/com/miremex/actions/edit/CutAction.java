/*
 * Cut is a clipboard copy followed by the inherited delete, so the class reuses DeleteAction's
 * selection field and run path but applies stricter enablement. Frames, models, the workspace,
 * tree groups, database tables, databases, resources, or a selection holding every level of one
 * class disable it. Container elements may be cut only from the model tree view.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.ui.ActionStrings;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class CutAction extends DeleteAction {

	public CutAction() {
		super();
		setText(ActionStrings.cutActionText);
		setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/etool16/Cut_edit.gif"));
		setActionDefinitionId(CommandConstants.CUT_COMMAND);
		setEnabled(false);
	}

	@Override
	public void run() {
		// Copying happens before the delete command runs, so the clipboard receives the elements
		// while they are still in the model.
		EditUtils.copyToClipboard(selection);
		super.run();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			selection = (IStructuredSelection) event.getSelection();
		} else {
			selection = null;
		}
		setEnabled(isCutEnabled());
	}
	
	private boolean isCutEnabled() {
		if (ComponentUtils.isEmpty(selection)) {
			return false;
		}
		
		List<?> list = selection.toList();
		
		// Any single offending element disables cut for the whole selection.
		for (Object el : list) {
			if (el instanceof Frame
				|| el instanceof Model
				|| el instanceof MiremexWorkspace
				|| el instanceof AbstractGroup
				|| el instanceof DatabaseTable
				|| el instanceof MireMexDatabase
				|| el instanceof Resource
				|| disabledForLevels(el)) {
				return false;
			}
			
			if (el instanceof AbstractContainerElement) {
				IWorkbenchPartReference part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference();
				
				// With no active part reference the container check passes; any other active part
				// id than the model tree view disables cut.
				if (part != null && !part.getId().equals("com.miremex.views.modeltree.ModelTreeView")) {
					return false;
				}
			}
		}
		
		// After the type checks, EditUtils decides on the whole list, the same check CopyAction
		// applies.
		return EditUtils.isCopyToClipboardAllowed(list);
	}

}

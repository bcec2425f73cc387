/*
 * Adds a file chosen in an open-file dialog as a resource of the model that owns the first
 * selected tree node. It uses the selection and image-lookup fields inherited from the base
 * action. It stops without any message on a missing selection, a non-tree-node element, a missing
 * model or window or shell, or a cancelled dialog.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewResourceAction extends AbstractNewAction
{
	/**
     * Constructor
     */

	public NewResourceAction() 
	{
		super();
		setText(ActionLabels.newResource);
		
		// im is the inherited image lookup. This constructor sets the label and icon itself
		// instead of passing them to the superclass constructor.
		ImageDescriptor desc = im.findImage("icons/obj16/folder_ob.gif");
		setImageDescriptor(desc);
    }

    /**
	 * runs this action
	 * 
	 */
	@Override
	public void run()
	{
        ActionUtilities.applyChanges();

        if (selection == null)
        {
            return;
        }

		Object element = selection.getFirstElement();
        // Only the first selected element counts, and it must be a tree node for extractModel to
        // find its model.
        if (element == null || !(element instanceof ITreeNode))
        {
            return;
        }
		
		OMModel model = extractModel(element);
		if (model == null)
		{
			return;
		}

		IWorkbenchWindow parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (parent == null)
		{
			return;
		}
		Shell shell = parent.getShell();
		if (shell == null)
		{
			return;
		}

		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		// FileDialog.open returns null when the user cancels, so nothing is created in that case.
		String initFileName = dlg.open();
		if (initFileName == null)
		{
			return;
		}
		Path filePath = Paths.get(initFileName);
		// The chosen path is passed to NewResourceCommand as it is; the command stack runs the
		// actual creation.
		MireMexWorkspace.getCommandStack().execute(new NewResourceCommand(model,filePath));
	}

}

/*
 * Creates a library in the selected model through a wizard that is pre-filled with a name. On OK
 * it executes a create command on the workspace command stack, opens the library editor and
 * selects the new library in the model tree. These follow-up steps run right away, not as posted
 * UI events.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.LibraryEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.ui.NewLibraryWizard;
import com.miremex.ui.ActionLabels;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewLibraryAction extends AbstractNewAction
{
	/**
     * Constructor
     */
    public NewLibraryAction()
    {
        super(ActionLabels.newLibrary, "icons/etool16/NewLibrary_wiz.gif");
    }

    /**
	 * runs this action
	 * 
	 */
	@Override
	public void run()
	{
        ActionUtilities.applyChanges();

        final OMModel model = getSelectedModel();
		if (model == null)
		{
			return;
		}

		final NewLibraryWizard wizard = new NewLibraryWizard(model);
		// The name comes from the model's getFreeElementName, using MyLibrary as the base, so the
		// user starts from a name the model supplies.
		String newLibraryName = model.getFreeElementName("MyLibrary");
		wizard.setLibraryName(newLibraryName);
		IWorkbenchWindow parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// These asserts are checked only when assertions are enabled; otherwise a null window or
		// shell goes on to the next call instead of returning early.
		assert parent != null;
        Shell shell = parent.getShell();
        assert shell != null;

		if (new WizardDialog(shell, wizard).open() == Window.OK)
		{
			// create this library!
			OMLibrary library = wizard.getLibrary();
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, library);
			MireMexWorkspace.getCommandStack().execute(cmd);
			// The editor opens only after the command has run, so the library already belongs to
			// the model.
			LibraryEditorOpener.open(library);
			CommandUtil.getTreeView().setSelection(new StructuredSelection(library));
		}
	}
}

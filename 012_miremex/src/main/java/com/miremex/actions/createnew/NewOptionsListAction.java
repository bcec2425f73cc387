/*
 * Creates an options list in the selected model through a wizard whose name field is pre-filled.
 * If the current selection is itself an options list, that list is also handed to the wizard. On
 * OK, the list from the wizard is added with a create command on the workspace command stack and
 * then selected in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.OptionsListDefaults;
import com.miremex.ui.NewOptionsListWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action which will create new options list on model
 */
public class NewOptionsListAction extends AbstractNewAction
{
	/**
     * Constructor
     */
    public NewOptionsListAction()
    {
        super(ActionLabels.newOptionsList, "icons/etool16/NewOptionsList_wiz.gif");
    }

    /** {@inheritDoc} */
	@Override
	public void run()
	{
        ActionUtilities.applyChanges();

        final OMModel model = getSelectedModel();
		if (model == null)
		{
			return;
		}
		    
		// Any selected object that is not an options list, including null, leaves selectedList as
		// null.
		final Object element = getSelectedObject();
        OMOptionsList selectedList = null;
		if (element != null)
		{
            if (element instanceof OMOptionsList)
                selectedList = (OMOptionsList) element;
		}

		// The wizard gets the selected list as its second argument, or null when no options list
		// is selected.
		final NewOptionsListWizard wizard = new NewOptionsListWizard(model, selectedList);
		// The suggested name is whatever getFreeElementName returns for the shared default list
		// name.
		wizard.setListName(model.getFreeElementName(OptionsListDefaults.defaultListName));
		IWorkbenchWindow parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With assertions disabled, a null window or shell is not caught here and reaches the
		// calls that follow.
		assert parent != null;
        Shell shell = parent.getShell();
        assert shell != null;

		if (new WizardDialog(shell, wizard).open() == Window.OK)
		{
			// create this options list file!
			OMOptionsList optionsList = wizard.getOptionsList();
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, optionsList);
			MireMexWorkspace.getCommandStack().execute(cmd);
			// Selection happens right away, after the command has run, with no posted UI event.
			CommandUtil.getTreeView().setSelection(new StructuredSelection(optionsList));
		}
	}
	
}

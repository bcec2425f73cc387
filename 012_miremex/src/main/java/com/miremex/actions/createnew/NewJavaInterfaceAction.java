/*
 * Creates a Java interface element in the selected model through a wizard dialog and executes a
 * create command for it on the workspace command stack. It follows the same flow as creating a
 * class, but without a target folder or dependency handling. The action stops without any message
 * when there is no model, workbench window or shell. After OK, the new element is opened in the
 * Java editor and selected in the tree on a later UI event.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.NewJavaInterfaceWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewJavaInterfaceAction extends AbstractNewAction
{
	/**
     * Constructor
     */
    public NewJavaInterfaceAction()
    {
        super(ActionLabels.newJavaInterface, "icons/etool16/NewJavaInterface_wiz.gif");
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

		// The wizard receives only the model and builds the element that getJavaClass returns
		// after OK.
		final NewJavaInterfaceWizard wizard = new NewJavaInterfaceWizard(model);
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
		
		WizardDialog dlg = new WizardDialog(shell, wizard);
		// Cancelling the dialog creates nothing.
		if (dlg.open() == Window.OK)
		{
			// create this java interface!
			final OMJavaClass javaClass = wizard.getJavaClass();
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
			MireMexWorkspace.getCommandStack().execute(cmd);
			
			// The editor and tree updates are posted, so they run after the create command has
			// executed and after this method has returned.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					ShowInJavaEditorAction.openJavaEditor(parent.getActivePage(), javaClass);
					CommandUtil.getTreeView().setSelection(new StructuredSelection(javaClass));
				}
			});
		}
	}
}

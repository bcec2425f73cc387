/*
 * Creates a Java class element in the selected model through a wizard dialog and executes a create
 * command for it on the workspace command stack. If the wizard reports a base class, the action
 * then adds a dependency on the library or model that owns it. run stops without any message when
 * there is no selected model, no active workbench window or no shell. After OK, the new class is
 * opened in the Java editor and selected in the model tree on a later UI event.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.ui.NewJavaClassWizard;
import com.miremex.ui.ActionLabels;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewJavaClassAction extends AbstractNewAction
{
    public NewJavaClassAction()
    {
        super(ActionLabels.newJavaClass, "icons/etool16/NewJavaClass_wiz.gif");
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

		// The selected folder may be null; it is passed to the wizard unchanged.
		OMFolder rootFolder = getSelectedFolder();
		
		final NewJavaClassWizard wizard = new NewJavaClassWizard(model, rootFolder);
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
		// Only OK creates anything; a cancelled wizard leaves the model untouched.
		if (dlg.open() == Window.OK)
		{
			// create this java class!
			final OMJavaClass javaClass = wizard.getJavaClass();
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
			MireMexWorkspace.getCommandStack().execute(cmd);
			// A library owner takes precedence over the owning model, so a library class never
			// adds a model dependency. These additions go straight into the dependency list, not
			// through the command executed above.
			OMJavaClass bodyClass = wizard.getBaseClass();
			if (bodyClass != null)
			{
				OMLibrary library = bodyClass.getLibrary();
				OMModel bodyModel = bodyClass.getModel();
				if (library != null)
				{
					// add dependency on the library
					PackageReference ref = new PackageReference(library);
					// A new reference is built on each run, so this duplicate check depends on how
					// PackageReference defines equality.
					if (!model.getDependencies().contains(ref))
					{
						model.getDependencies().add(ref);
					}
				}
				else if (bodyModel != null)
				{
					// add dependency on the other model
					PackageReference ref = new PackageReference(bodyModel);
					// The identity test skips a base class from the same model, which needs no
					// dependency on itself.
					if (model != bodyModel && !model.getDependencies().contains(ref))
					{
						model.getDependencies().add(ref);
					}
				}
			}
			
			// Opening the editor and setting the tree selection are posted to run after this
			// method returns and the create command has already executed.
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

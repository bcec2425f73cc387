/*
 * Renames one selected model element through a dialog and the command stack. selectionChanged
 * stores the selection and enables the action only for a single renamable element. run opens a
 * RenameDialog for that element and passes the entered name to performRename. performRename holds
 * the project lock throughout, builds the rename operations, lets the user filter them in a
 * CompareDialog when the preview preference is on, adds name changes for an ActiveObjectClass's
 * container links, and executes everything as one command.
 */
package com.miremex.actions.refactor.rename;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.refactor.CompareDialog;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;

/**
 * Rename element action handler
 */
public class RenameAction extends Action implements ISelectionChangedListener {

    /**
     * Last selection seen by selectionChanged, and null until its first call; run reads it to find
     * the element.
     */
    private ISelection selection = null;
    private final IWorkbenchSite site;

    public RenameAction(IWorkbenchSite site) {
        this.site = site;

        setText(ActionStrings.RENAME_TEXT);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        AbstractModelElement selectedElement = getSelectedElement(selection);
        RenameDialog dialog = new RenameDialog(site.getShell(), selectedElement);
        // Only OK continues, and only then has RenameDialog captured a name for getNewName.
        if(dialog.open() == IDialogConstants.OK_ID) {
            performRename(selectedElement, dialog.getNewName(), site.getShell());
        }
    }

    /**
     * Returns true when the name is unchanged or the command was executed, and false when any step
     * throws, a cancelled preview included. The finally block releases the project lock on every
     * exit path, the early return included.
     */
    public static boolean performRename(AbstractModelElement selectedElement, String newName, Shell shell) {
        ILock projectLock = Model.getProjectLock();
        projectLock.acquire();
        try {
        // The check uses the element as passed, so for a Shadow it compares the Shadow's own name,
        // before the swap to its parent below.
        if(selectedElement.getName().equals(newName)) {
            return true;
        }
        // A Shadow is renamed through its parent, matching RenameDialog, which shows and validates
        // the parent's name.
        if(selectedElement instanceof Shadow) {
            selectedElement = ((Shadow) selectedElement).getParent();
        }
        List operations = RenameCommand.createRenameOperations(selectedElement, newName,
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        // This is the key that RenameDialog.okPressed writes from its checkbox. Cancelling the
        // preview throws InterruptedException, which the catch turns into a silent false.
        if(MireMexPreferences.getPreferenceStore().getBoolean("RefactorRenamePreviewChanges")) {
            CompareDialog compareDialog = new CompareDialog(shell, operations, "RefactorRenamePreviewChanges");
            if(compareDialog.open() == IDialogConstants.OK_ID)
                operations = compareDialog.getSelectedOperations();
            else
                throw new InterruptedException("User has cancelled rename during observing changes");
        }

        if(selectedElement instanceof ActiveObjectClass) {
            // Container links take the new name with its first letter lowercased, so "Truck" gives
            // "truck". They are added after the preview, so the compare dialog never lists or
            // filters them.
            String containerLinkName = newName.substring(0, 1).toLowerCase() + newName.substring(1);
            List<ContainerLink> containerLinks = DependenciesUtils.findContainerLinksToOwner((ActiveObjectClass) selectedElement);
            for (ContainerLink cl : containerLinks) {
                operations.add(new SimplePropertyChangeOperation(cl, "Name", containerLinkName));
            }
        }

        // All operations go into one compound command labelled "Refactoring", wrapped in a
        // RenameCommand titled after the element, and run as a single command stack entry.
        MiremexWorkspace.getCommandStack().execute(
                new RenameCommand(CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring",
                        operations), RenameCommand.formatCommandName(selectedElement)));
        } catch (Exception e) {
            // InvocationTargetException and CoreException go to ExceptionHandler with a fixed
            // title and message. InterruptedException from the preview returns false quietly.
            // Anything else is logged and shown in an error MessageBox.
            if(e instanceof InvocationTargetException) {
                ExceptionHandler.handle((InvocationTargetException) e, "Rename", "Element was not renamed");
                return false;
            } else if(e instanceof CoreException) {
                ExceptionHandler.handle((CoreException) e, "Rename", "Element was not renamed");
                return false;
            } else if(e instanceof InterruptedException) {
                return false;
            } else {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                MessageBox errorDialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                errorDialog.setMessage(ErrorMessages.RENAME_FAILED_MESSAGE);
                errorDialog.setText(ErrorMessages.RENAME_FAILED_TITLE);
                errorDialog.open();
                return false;
            }
        } finally {
            projectLock.release();
        }
        return true;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        selection = event.getSelection();
        // Enabled exactly when getSelectedElement finds a renamable element.
        setEnabled(getSelectedElement(selection) != null);
    }

    /**
     * Returns the element only for a structured selection of exactly one AbstractModelElement
     * whose RenameAbility is not DISABLED; several elements, other objects or other selection
     * types give null.
     */
    private static AbstractModelElement getSelectedElement(ISelection selection) {
        if( selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if(ss.size() == 1 && ss.getFirstElement() instanceof AbstractModelElement &&
                    !RenameAbility.get((AbstractModelElement) ss.getFirstElement()).equals(RenameAbility.DISABLED)) {
                return (AbstractModelElement) ss.getFirstElement();
            }
        }
        return null;
    }
}

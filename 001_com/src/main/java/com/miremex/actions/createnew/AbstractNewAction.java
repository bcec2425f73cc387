package com.miremex.actions.createnew;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Base class for 'create new smth' actions
 *
 */
public class AbstractNewAction extends Action implements ISelectionChangedListener    {
    /**
     * Last selection accepted by isEnabledFor, or null while the action is disabled. Subclasses
     * read it in run().
     */
    protected IStructuredSelection selection = null;
    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Starts disabled, so run() cannot be triggered before the first selection change has set the
     * selection field.
     */
    public AbstractNewAction() {
        this.setEnabled(false);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        final ISelection selection = event.getSelection();
        if(selection instanceof IStructuredSelection && isEnabledFor((IStructuredSelection) selection)) {
            this.selection = (IStructuredSelection) selection;
            this.setEnabled(true);
        } else {
            this.selection = null;
            this.setEnabled(false);
        }
    }

    /**
     * Tells whether this action can be enabled for the given incoming selection
     * @param selection selection to test
     * @return <code>true</code> if this action can be enabled for the selection and <code>false</code> otherwise
     */
    protected boolean isEnabledFor(@NonNull IStructuredSelection selection) {
        // Default rule: any non-empty structured selection enables the action. Subclasses can
        // narrow it.
        return !selection.isEmpty();
    }

    /**
     * Walks up tree parents until a Model is found, and returns null when the chain ends first.
     * The object must be an ITreeNode or null, otherwise the cast throws ClassCastException.
     */
    protected static Model extractModel(Object object) {
        ITreeNode node = (ITreeNode) object;
        while (node != null && !(node instanceof Model)) {
            node = node.getTreeParent();
        }

        return node != null && node instanceof Model ? (Model) node : null;
    }
}

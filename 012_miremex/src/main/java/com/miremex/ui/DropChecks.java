package com.miremex.ui;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Checks of drops in the model tree.
 */
public class DropChecks {

    /**
     * A drop that takes elements out of their agent type (or other owner under the model) into
     * another one is confirmed by the user first: code there may refer to what stays behind.
     *
     * @return whether the drop may go on
     */
    public static boolean confirmDrop(IContainer target, Collection<? extends OMAbstractModelElement> elements) {
        if (!(target instanceof OMAbstractModelElement)) {
            return true;
        }
        OMAbstractModelElement targetOwner = ObjModelUtils.getTopLevelOwner((OMAbstractModelElement) target);
        boolean leavesOwner = elements.stream()
                .anyMatch(e -> e.getParent() != null && !(e.getParent() instanceof OMModel)
                        && ObjModelUtils.getTopLevelOwner(e) != targetOwner);
        if (!leavesOwner) {
            return true;
        }
        return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "MireMex", UiMessages.DROP_TO_OTHER_OWNER); //$NON-NLS-1$
    }
}

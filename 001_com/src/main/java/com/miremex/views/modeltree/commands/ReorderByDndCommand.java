package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reorders elements dragged in the model tree within their container: each, in the given order,
 * goes before {@code insertBefore} (to the end when it is null). Undo puts each back before the
 * element that followed it.
 */
public class ReorderByDndCommand implements ICommand {

    private final List<OMAbstractModelElement> elements;
    private final OMAbstractModelElement insertBefore;
    private final List<OMAbstractModelElement> formerFollowers = new ArrayList<>();

    public ReorderByDndCommand(Collection<? extends OMAbstractModelElement> elements, OMAbstractModelElement insertBefore) {
        this.elements = new ArrayList<>(elements);
        this.insertBefore = insertBefore;
    }

    @Override
    public void execute() {
        formerFollowers.clear();
        for (OMAbstractModelElement element : elements) {
            IOrderableContainer container = (IOrderableContainer) element.getParent();
            formerFollowers.add(container.getFollowingElement(element));
            if (element != insertBefore) {
                container.moveBefore(element, insertBefore);
            }
        }
    }

    @Override
    public void undo() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            OMAbstractModelElement element = elements.get(i);
            ((IOrderableContainer) element.getParent()).moveBefore(element, formerFollowers.get(i));
        }
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public String getCommandName() {
        return "Reorder"; //$NON-NLS-1$
    }
}

package com.miremex.views.modeltree.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the clones of pasted or dropped elements, places them in their containers under names
 * free there, and gathers the commands that go with them: the resources (files) they use that
 * their new model lacks, and the extra changes of {@link DropCommand#addAdditionalCommands}.
 */
public class CloneCreator implements IHasExtraCommand {

    private final Map<AbstractModelElement, AbstractModelElement> origToClone = new LinkedHashMap<>();
    private final List<AbstractModelElement> clonesToPaste = new ArrayList<>();
    private final List<ICommand> commands = new ArrayList<>();

    /**
     * Clones the element into the target container.
     *
     * @param name the clone's name, or null for the original's; the container's free name
     *             starting with it is taken
     * @return the clone
     */
    public AbstractModelElement addFixedClone(AbstractModelElement element, IContainer target, String name) {
        AbstractModelElement clone = element.clone();
        String baseName = name != null ? name : element.getName();
        if (baseName != null) {
            clone.setName(target.getFreeElementName(baseName));
        }
        ObjModelUtils.addToContainer(target, clone);
        origToClone.put(element, clone);
        clonesToPaste.add(clone);
        if (clone.getModel() != null) {
            handleResourceReferences(clone.getModel(), clone);
        }
        DropCommand.addAdditionalCommands(this, clone, element);
        return clone;
    }

    /**
     * Makes the element (and those inside it) use the model's own resources: a resource of another
     * model is replaced by the model's resource with the same file name, or by a new one for the
     * same file, added by a command of {@link #getNewResourceCreationCommands()}.
     */
    public void handleResourceReferences(Model model, AbstractModelElement element) {
        Map<String, Resource> added = new LinkedHashMap<>();
        CloneSupport.replaceReferences(element, value -> {
            if (!(value instanceof ResourceReference) || !(((ResourceReference) value).getElement() instanceof Resource)) {
                return value;
            }
            Resource resource = (Resource) ((ResourceReference) value).getElement();
            if (resource.getModel() == model) {
                return value;
            }
            for (Resource own : ObjModelUtils.findElements(model, Resource.class)) {
                if (own.getFileName().equals(resource.getFileName())) {
                    return new ResourceReference(own);
                }
            }
            Resource created = added.computeIfAbsent(resource.getFileName(), fileName -> {
                NewResourceCommand command = new NewResourceCommand(model, resource.getAbsolutePath());
                commands.add(command);
                return command.getResult();
            });
            return new ResourceReference(created);
        });
    }

    @Override
    public void addExtraCommand(ICommand command) {
        commands.add(command);
    }

    /**
     * @return the commands to run once the clones are in place (resources, extra changes)
     */
    public List<ICommand> getNewResourceCreationCommands() {
        return commands;
    }

    /**
     * @return each original mapped to its clone, in the order they were cloned
     */
    public Map<AbstractModelElement, AbstractModelElement> getOrigToCloneMap() {
        return origToClone;
    }

    /**
     * @return the clones placed in their containers
     */
    public List<AbstractModelElement> getElementsClonesToPaste() {
        return clonesToPaste;
    }
}

package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;

import java.util.Set;

/**
 * Sets a resource reference property of an element to the model's resource of a file path, adding the resource to
 * the model when it has none of that path; a null path clears the reference. Undo gives the old reference back and
 * takes an added resource away.
 */
public class NewResourceReferenceCommand implements ICommand {

    private final AbstractModelElement element;
    private final String propertyName;
    private final String path;
    private NewResourceCommand newResource;
    private PropertyChangeCommand change;

    /**
     * @param path the file: relative to the model folder, or absolute; null for no file
     */
    public NewResourceReferenceCommand(AbstractModelElement element, String propertyName, String path) {
        this.element = element;
        this.propertyName = propertyName;
        this.path = path;
    }

    @Override
    public void execute() {
        ResourceReference reference = null;
        if (path != null) {
            Resource resource = element.getModel().getResources().stream()
                    .filter(r -> path.equals(r.getPath())).findFirst().orElse(null);
            if (resource == null) {
                newResource = new NewResourceCommand(element.getModel(), path);
                newResource.execute();
                resource = newResource.getResult();
            }
            reference = new ResourceReference(resource);
        }
        change = new PropertyChangeCommand(element, propertyName, reference);
        change.execute();
    }

    @Override
    public void undo() {
        change.undo();
        if (newResource != null) {
            newResource.undo();
        }
    }

    @Override
    public void redo() {
        if (newResource != null) {
            newResource.redo();
        }
        change.redo();
    }

    @Override
    public String getCommandName() {
        return propertyName;
    }

    @Override
    public Set<? extends OMModel> getModels() {
        return Set.of(element.getModel());
    }
}

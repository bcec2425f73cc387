package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.resources.Resource;

import java.nio.file.Path;

/**
 * Adds a file to a model as a resource, named after the file; undo takes it away again.
 */
public class NewResourceCommand implements ICommand {

    private final Model model;
    private final Resource resource = new Resource();

    /**
     * @param path the file: relative to the model folder, or absolute
     */
    public NewResourceCommand(Model model, String path) {
        this.model = model;
        resource.setPath(path);
        resource.setName(resource.getFileName());
    }

    public NewResourceCommand(Model model, Path path) {
        this(model, path.toString());
    }

    @Override
    public void execute() {
        model.addModelElement(resource);
    }

    @Override
    public void undo() {
        model.removeModelElement(resource);
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public String getCommandName() {
        return "New resource " + resource.getName();
    }

    /**
     * @return the resource the command adds
     */
    public Resource getResult() {
        return resource;
    }
}

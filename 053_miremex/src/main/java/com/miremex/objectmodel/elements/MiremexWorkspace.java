package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.library.Library;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The workspace of the editor: the open models and libraries (held by the global
 * {@link WorkspaceContext}), the jars of the standard libraries, and the command stack through
 * which models are changed.
 */
public class MiremexWorkspace implements IContainer {

    private static final MiremexWorkspace WORKSPACE = new MiremexWorkspace();
    private static final ICommandStack<ICommand> COMMAND_STACK = new BasicCommandStack<>();

    private final WorkspaceContext context = new WorkspaceContext();
    private final Set<String> standardLibrariesJars = new LinkedHashSet<>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    protected MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return WORKSPACE;
    }

    public static ICommandStack<ICommand> getCommandStack() {
        return COMMAND_STACK;
    }

    /**
     * @return the context holding the open models and libraries
     */
    protected WorkspaceContext getContext() {
        return context;
    }

    public List<Model> getModels() {
        List<Model> models = new ArrayList<>();
        for (OMModel model : context.getModels()) {
            models.add((Model) model);
        }
        return models;
    }

    public List<Library> getLibraries() {
        List<Library> libraries = new ArrayList<>();
        for (OMAbstractModelElement e : context.getChildren()) {
            if (e instanceof Library) {
                libraries.add((Library) e);
            }
        }
        return libraries;
    }

    @Override
    public Collection<OMAbstractModelElement> getChildren() {
        return context.getChildren();
    }

    /**
     * Opens the model or library in the workspace.
     */
    @Override
    public void addModelElement(OMAbstractModelElement element) {
        context.addModelElement(element);
        listeners.firePropertyChange("Workspace Element Added", null, element);
    }

    /**
     * Closes the model or library.
     */
    @Override
    public boolean removeModelElement(OMAbstractModelElement element) {
        boolean removed = context.removeModelElement(element);
        if (removed) {
            listeners.firePropertyChange("Workspace Element Removed", element, null);
        }
        return removed;
    }

    @Override
    public String getFreeElementName(String baseName) {
        return context.getFreeElementName(baseName);
    }

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        return context.acceptAsChild(element);
    }

    /**
     * Adds the jar of a standard library to the class path of the models.
     */
    public void addStandardLibraryJar(URL jar) {
        standardLibrariesJars.add(jar.getPath());
    }

    /**
     * @return the paths of the standard libraries' jars
     */
    public Collection<String> getStandardLibrariesJars() {
        return new ArrayList<>(standardLibrariesJars);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /**
     * Tells the listeners that something named {@code propertyName} happened in the workspace.
     */
    public void firePropertyChange(String propertyName) {
        listeners.firePropertyChange(propertyName, null, this);
    }
}

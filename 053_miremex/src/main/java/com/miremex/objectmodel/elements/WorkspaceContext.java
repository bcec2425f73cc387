package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.List;

/**
 * The open models and libraries: they are its children.
 */
public class WorkspaceContext extends AbstractContainerElement implements IWorkspaceContext {

    @Override
    public List<OMModel> getModels() {
        return getChildren(OMModel.class);
    }

    public List<OMLibrary> getLibraries() {
        return getChildren(OMLibrary.class);
    }

    @Override
    public Model findModel(String name) {
        for (Model model : getChildren(Model.class)) {
            if (name.equals(model.getName())) {
                return model;
            }
        }
        return null;
    }

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        return element instanceof OMModel || element instanceof OMLibrary;
    }

    /**
     * Models and libraries are in no model.
     */
    @Override
    public Model getModel() {
        return null;
    }

    /**
     * @return the workspace's manager of the given type (the context's models share the workspace's managers)
     */
    @Override
    public Object getManager(WorkspaceManagerType type) {
        return MiremexWorkspace.getWorkspace().getManager(type);
    }
}

package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.List;

/**
 * The open models and libraries: they are its children.
 */
public class WorkspaceContext extends AbstractContainerElement implements IWorkspaceContext {

    /**
     * @return the open models; the element type is chosen by the caller (Model or OMModel)
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends OMModel> List<T> getModels() {
        return (List<T>) getChildren(Model.class);
    }

    /**
     * @return the open libraries; the element type is chosen by the caller
     */
    @SuppressWarnings("unchecked")
    public <T extends OMLibrary> List<T> getLibraries() {
        return (List<T>) getChildren(OMLibrary.class);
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
}

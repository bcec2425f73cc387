package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ExecutionManager;

import java.util.List;

import org.eclipse.core.resources.IProject;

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

    /**
     * @return the open model or library whose Java package is the given one, or null
     */
    public IModule findPackageElement(String javaPackageName, boolean ignoreCase) {
        for (AbstractModelElement e : getChildren()) {
            if (e instanceof IModule module && (ignoreCase ? javaPackageName.equalsIgnoreCase(module.getJavaPackageName())
                    : javaPackageName.equals(module.getJavaPackageName()))) {
                return module;
            }
        }
        return null;
    }

    /**
     * @return true if no open model or library has this name
     */
    public boolean isFreeElementName(String name) {
        return getFreeElementName(name).equals(name);
    }

    public ModelWorkSupport getModelWorkSupport(OMModel model) {
        return ((Model) model).getModelWorkSupport();
    }

    /**
     * @return the work support of the model whose sources are in the project (for editing or for
     *         the build), null if no model's are
     */
    public ModelWorkSupport getModelWorkSupport(IProject project) {
        for (Model model : getChildren(Model.class)) {
            if (model.getSourceManager() != null && project.equals(model.getEclipseProject())
                    || model.getSourceManagerForBuild() != null && project.equals(model.getEclipseProjectForBuild())) {
                return model.getModelWorkSupport();
            }
        }
        return null;
    }

    /** Generates the model's build sources; unchanged files are left as they are. */
    public void generateChangedSources(OMModel model) {
        ((Model) model).getSourceManagerForBuild().generateAllSources(null);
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
     * @return the runner of the workspace's experiments
     */
    public ExecutionManager getModelExecutor() {
        return ExecutionManager.getInstance();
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

package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.indication.Indicator;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The workspace of the editor: the open models and libraries (held by the global
 * {@link WorkspaceContext}), the jars of the standard libraries, and the command stack through
 * which models are changed.
 */
public class MiremexWorkspace implements IContainer, IIndicatable, ITreeNode {

    private static final MiremexWorkspace WORKSPACE = new MiremexWorkspace();
    private static final ICommandStack<ICommand> COMMAND_STACK = new BasicCommandStack<>();
    private static org.eclipse.swt.dnd.Clipboard clipboard;
    private static final Map<WorkspaceManagerType, Class<? extends AbstractWorkspaceManager>> MANAGER_CLASSES = new EnumMap<>(WorkspaceManagerType.class);

    private final WorkspaceContext context = new WorkspaceContext();
    private final Set<String> standardLibrariesJars = new LinkedHashSet<>();
    /** Jars of the libraries made from modules; nothing adds any yet */
    private final Set<String> moduleLibrariesJars = new LinkedHashSet<>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private final Map<WorkspaceManagerType, AbstractWorkspaceManager> managers = new EnumMap<>(WorkspaceManagerType.class);
    private final List<IModelChangeTransactionListener> transactionListeners = new ArrayList<>();
    private int transactionDepth;
    private final WorkspaceSettings settings = new WorkspaceSettings();

    protected MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return WORKSPACE;
    }

    public IndicatorManager getIndicatorManager() {
        return IndicatorManager.getInstance();
    }

    public WorkspaceSettings getSettings() {
        return settings;
    }

    /**
     * @return the clipboard that copy, cut and paste of model elements use (made on first use, on
     *         the display)
     */
    public static synchronized org.eclipse.swt.dnd.Clipboard getClipboard() {
        if (clipboard == null || clipboard.isDisposed()) {
            clipboard = new org.eclipse.swt.dnd.Clipboard(org.eclipse.swt.widgets.Display.getDefault());
        }
        return clipboard;
    }

    public static ICommandStack<ICommand> getCommandStack() {
        return COMMAND_STACK;
    }

    /**
     * Sets the class of the workspace's manager of the given type; it replaces an earlier class, and
     * takes effect unless the workspace has already made a manager of that type.
     */
    public static void addManagerClass(WorkspaceManagerType type, Class<? extends AbstractWorkspaceManager> managerClass) {
        synchronized (MANAGER_CLASSES) {
            MANAGER_CLASSES.put(type, managerClass);
        }
    }

    /**
     * The manager of the given type, made with the no-argument constructor of its registered class
     * when first asked for.
     * @throws IllegalStateException if no class is registered for the type or it can't be made
     */
    public synchronized AbstractWorkspaceManager getManager(WorkspaceManagerType type) {
        AbstractWorkspaceManager manager = managers.get(type);
        if (manager == null) {
            Class<? extends AbstractWorkspaceManager> managerClass;
            synchronized (MANAGER_CLASSES) {
                managerClass = MANAGER_CLASSES.get(type);
            }
            if (managerClass == null) {
                throw new IllegalStateException("No manager registered for " + type); //$NON-NLS-1$
            }
            try {
                manager = managerClass.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
                throw new IllegalStateException("Can't create the " + type + " manager " + managerClass.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Can't create the " + type + " manager " + managerClass.getName(), e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            managers.put(type, manager);
        }
        return manager;
    }

    /**
     * The manager of the models' databases: the workspace's {@link WorkspaceManagerType#DATABASE}
     * manager.
     */
    public IDatabaseManager getDatabaseManager() {
        return (IDatabaseManager) getManager(WorkspaceManagerType.DATABASE);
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

    /**
     * @return the open model or library whose Java package is the given one, or null
     */
    public IModule findPackageElement(String javaPackageName) {
        List<IModule> modules = new ArrayList<>(getModels());
        modules.addAll(getLibraries());
        for (IModule module : modules) {
            if (java.util.Objects.equals(module.getJavaPackageName(), javaPackageName)) {
                return module;
            }
        }
        return null;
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

    /**
     * @param deep whether to add the indicators of the elements inside the models and libraries
     * @return the problems found in the models and libraries of the workspace
     */
    @Override
    public List<Indicator> getIndicators(boolean deep) {
        List<Indicator> result = new ArrayList<>();
        for (AbstractModelElement e : getChildren()) {
            result.addAll(e.getIndicators(deep));
        }
        return result;
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        return context.getChildren();
    }

    /** The root of the trees of elements (as the refactorings' preview shows them): the open models and libraries */
    @Override
    public ITreeNode getTreeParent() {
        return null;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return getChildren().toArray(new ITreeNode[0]);
    }

    /**
     * Opens the model or library in the workspace.
     */
    @Override
    public void addModelElement(OMAbstractModelElement element) {
        context.addModelElement(element);
        listeners.firePropertyChange("Child added", null, element);
    }

    /**
     * Closes the model or library.
     */
    @Override
    public boolean removeModelElement(OMAbstractModelElement element) {
        boolean removed = context.removeModelElement(element);
        if (removed) {
            listeners.firePropertyChange("Child removed", element, null);
        }
        return removed;
    }

    /**
     * Closes the model or library; {@code reverted} tells that it is closed to be opened again from
     * its file at once (RevertAction), which records and reopens its editors itself, so the removal
     * is the same.
     */
    public boolean removeModelElement(OMAbstractModelElement element, boolean reverted) {
        return removeModelElement(element);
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

    /**
     * @return the paths of the jars of the libraries made from modules (opened in developer mode)
     */
    public Collection<String> getModuleLibrariesJars() {
        return new ArrayList<>(moduleLibrariesJars);
    }

    /**
     * Begins a transaction of model changes (transactions nest: the outermost one counts). The
     * transaction listeners are told when the outermost one begins.
     */
    public void beginTransaction() {
        if (transactionDepth++ == 0) {
            for (IModelChangeTransactionListener l : new ArrayList<>(transactionListeners)) {
                l.begin();
            }
        }
    }

    /**
     * Begins a transaction unless one is already going on.
     *
     * @return true if this call began the transaction (and must end it)
     */
    public boolean acquireTransaction() {
        if (isTransactionActive()) {
            return false;
        }
        beginTransaction();
        return true;
    }

    /**
     * Ends a transaction; the transaction listeners are told when the outermost one ends.
     */
    public void endTransaction() {
        if (transactionDepth > 0 && --transactionDepth == 0) {
            for (IModelChangeTransactionListener l : new ArrayList<>(transactionListeners)) {
                l.end();
            }
        }
    }

    public boolean isTransactionActive() {
        return transactionDepth > 0;
    }

    public void addTransactionListener(IModelChangeTransactionListener listener) {
        transactionListeners.add(listener);
    }

    public void removeTransactionListener(IModelChangeTransactionListener listener) {
        transactionListeners.remove(listener);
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

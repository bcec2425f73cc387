package com.miremex.objectmodel.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Map;

import com.miremex.objectmodel.support.AbstractWorkspaceManager;

/**
 * The editor's one workspace: it tells listeners of its changes by property name and holds one
 * manager per {@link WorkspaceManagerType}, made from the class registered for the type when first
 * asked for. (Older code names it {@link MiremexWorkspace}.)
 */
public class MireMexWorkspace {

	private static final Map<WorkspaceManagerType, Class<? extends AbstractWorkspaceManager>> MANAGER_CLASSES = new EnumMap<>(WorkspaceManagerType.class);

	private static final MireMexWorkspace WORKSPACE = new MireMexWorkspace();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final Map<WorkspaceManagerType, AbstractWorkspaceManager> managers = new EnumMap<>(WorkspaceManagerType.class);

	protected MireMexWorkspace() {
	}

	public static MireMexWorkspace getWorkspace() {
		return WORKSPACE;
	}

	/**
	 * Sets the class of the manager of the given type; it replaces an earlier class, and takes effect
	 * unless the workspace has already made a manager of that type.
	 */
	public static void addManagerClass(WorkspaceManagerType type, Class<? extends AbstractWorkspaceManager> managerClass) {
		synchronized (MANAGER_CLASSES) {
			MANAGER_CLASSES.put(type, managerClass);
		}
	}

	/**
	 * The manager of the given type, made with the no-argument constructor of its registered class.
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

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/** Tells every listener that the named property of the workspace changed. */
	public void firePropertyChange(String propertyName) {
		listeners.firePropertyChange(propertyName, null, null);
	}
}

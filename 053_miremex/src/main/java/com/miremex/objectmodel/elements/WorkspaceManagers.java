package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.util.function.Supplier;

/**
 * Registration of the workspace's managers by their constructor (the newer callers' form of
 * {@link MiremexWorkspace#addManagerClass}).
 */
public final class WorkspaceManagers {

	private WorkspaceManagers() {
	}

	/** The workspace makes its manager of the type as the supplier's class (one made here tells it the class). */
	public static void registerManager(WorkspaceManagerType type, Supplier<? extends AbstractWorkspaceManager> factory) {
		MiremexWorkspace.addManagerClass(type, factory.get().getClass());
	}
}

package com.miremex.objectmodel.elements;

/**
 * The newer name of {@link MiremexWorkspace}; its global context holds the open models and
 * libraries.
 */
public class MireMexWorkspace extends MiremexWorkspace {

    private MireMexWorkspace() {
    }

    public static WorkspaceContext getGlobalContext() {
        return getWorkspace().getContext();
    }
}

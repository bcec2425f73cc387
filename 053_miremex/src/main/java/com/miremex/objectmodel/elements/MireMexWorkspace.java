package com.miremex.objectmodel.elements;

/**
 * The newer name of {@link MiremexWorkspace}; its global context is the workspace.
 */
public class MireMexWorkspace extends MiremexWorkspace {

    private MireMexWorkspace() {
    }

    public static WorkspaceContext getGlobalContext() {
        return getWorkspace();
    }
}

package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IReferencable;

import java.util.List;

/**
 * The open models and libraries, in which references are resolved.
 */
public interface IWorkspaceContext extends IReferencable, IReadContainer<OMAbstractModelElement> {

    List<OMModel> getModels();

    /**
     * @return the open model with that name, or null
     */
    OMModel findModel(String name);

    Object getManager(WorkspaceManagerType type);
}

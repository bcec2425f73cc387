package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A link from an agent to other agents.
 */
public interface OMAgentLink extends OMAbstractGraphicalElement, IEngineClassPresenter {
}

package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A port of an agent type.
 */
public interface OMPort extends OMAbstractGraphicalElement, IEngineClassPresenter {

    boolean isCustomPort();
    String getConstructorCode();
    String getIncomingMessageType();
    String getOutgoingMessageType();
}

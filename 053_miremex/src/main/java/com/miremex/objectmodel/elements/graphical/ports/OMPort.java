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

    /** @return the code run when a message is sent through the port (msg is the message); false stops it */
    String getOnSendAction();

    /** @return the code run when a message arrives at the port (msg is the message); false stops it */
    String getOnReceiveAction();
}

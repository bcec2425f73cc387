package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A port of an agent type.
 */
public class Port extends AbstractGraphicalElement implements OMPort {

    private boolean customPort;
    @Override public boolean isCustomPort() { return customPort; }
    public void setCustomPort(boolean customPort) { this.customPort = customPort; }
    private String constructorCode;
    @Override public String getConstructorCode() { return constructorCode; }
    public void setConstructorCode(String constructorCode) { this.constructorCode = constructorCode; }
    private String incomingMessageType;
    @Override public String getIncomingMessageType() { return incomingMessageType; }
    public void setIncomingMessageType(String incomingMessageType) { this.incomingMessageType = incomingMessageType; }
    private String outgoingMessageType;
    @Override public String getOutgoingMessageType() { return outgoingMessageType; }
    public void setOutgoingMessageType(String outgoingMessageType) { this.outgoingMessageType = outgoingMessageType; }
    private String onSendAction;
    @Override public String getOnSendAction() { return onSendAction; }
    public void setOnSendAction(String onSendAction) { this.onSendAction = onSendAction; }
    private String onReceiveAction;
    @Override public String getOnReceiveAction() { return onReceiveAction; }
    public void setOnReceiveAction(String onReceiveAction) { this.onReceiveAction = onReceiveAction; }
}

/*
 * Stores a port's settings for an agent type: a custom-port flag and five code texts, each a
 * String tagged @CodeField with a @Property display name. Every field is read and written through
 * a plain getter and setter, with no checks. The OMPort interface documents that the send and
 * receive actions see the message as msg and stop it by returning false.
 */
package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A port of an agent type.
 */
public class Port extends AbstractGraphicalElement implements OMPort {

    private boolean customPort;
    @Override public boolean isCustomPort() { return customPort; }
    public void setCustomPort(boolean customPort) { this.customPort = customPort; }
    /**
     * The code fields start as null rather than empty text and stay null until their setters run.
     */
    @CodeField
    @Property("Constructor Code")
    private String constructorCode;
    @Override public String getConstructorCode() { return constructorCode; }
    public void setConstructorCode(String constructorCode) { this.constructorCode = constructorCode; }
    @CodeField
    @Property("Incoming Message Type")
    private String incomingMessageType;
    @Override public String getIncomingMessageType() { return incomingMessageType; }
    public void setIncomingMessageType(String incomingMessageType) { this.incomingMessageType = incomingMessageType; }
    @CodeField
    @Property("Outgoing Message Type")
    private String outgoingMessageType;
    @Override public String getOutgoingMessageType() { return outgoingMessageType; }
    public void setOutgoingMessageType(String outgoingMessageType) { this.outgoingMessageType = outgoingMessageType; }
    @CodeField
    @Property("On Send Action")
    private String onSendAction;
    @Override public String getOnSendAction() { return onSendAction; }
    public void setOnSendAction(String onSendAction) { this.onSendAction = onSendAction; }
    @CodeField
    @Property("On Receive Action")
    private String onReceiveAction;
    @Override public String getOnReceiveAction() { return onReceiveAction; }
    public void setOnReceiveAction(String onReceiveAction) { this.onReceiveAction = onReceiveAction; }
}

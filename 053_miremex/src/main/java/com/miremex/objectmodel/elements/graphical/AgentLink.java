/*
 * Holds the settings of a link from an agent to other agents as plain fields with getters and
 * setters: the link type and direction, the code run on receive, how the line is drawn, the agent
 * type at the other end, the peer of a bidirectional pair and references to statechart entry
 * points. Each method only stores or returns its own field, so nothing ties one setting to
 * another; for example, setting bidirectional does not set or check bidirectionalPeer. Only the
 * statechart references are copied on the way in, and only messageType has no setter.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A link from an agent to other agents.
 */
public class AgentLink extends AbstractGraphicalElement implements OMAgentLink {

    private AgentLinkTypeEnum type;
    @Override public AgentLinkTypeEnum getType() { return type; }
    public void setType(AgentLinkTypeEnum type) { this.type = type; }
    private boolean bidirectional;
    @Override public boolean isBidirectional() { return bidirectional; }
    public void setBidirectional(boolean bidirectional) { this.bidirectional = bidirectional; }
    /**
     * Marked as code and held as raw text; nothing here parses or checks it.
     */
    @CodeField
    @Property("On Receive")
    private String onReceive;
    @Override public String getOnReceive() { return onReceive; }
    public void setOnReceive(String onReceive) { this.onReceive = onReceive; }
    private boolean handleReceiveInConnections;
    @Override public boolean isHandleReceiveInConnections() { return handleReceiveInConnections; }
    public void setHandleReceiveInConnections(boolean handleReceiveInConnections) { this.handleReceiveInConnections = handleReceiveInConnections; }
    private boolean drawLine;
    @Override public boolean isDrawLine() { return drawLine; }
    public void setDrawLine(boolean drawLine) { this.drawLine = drawLine; }
    /**
     * The wrapper type lets null mean no color was set, apart from any int value.
     */
    private Integer lineColor;
    @Override public Integer getLineColor() { return lineColor; }
    public void setLineColor(Integer lineColor) { this.lineColor = lineColor; }
    /**
     * The width starts at 1 and the style at SOLID, while the arrow, its position and the z order
     * start null until set.
     */
    private double lineWidth = 1;
    @Override public double getLineWidth() { return lineWidth; }
    public void setLineWidth(double lineWidth) { this.lineWidth = lineWidth; }
    private EnumLineStyle lineStyle = EnumLineStyle.SOLID;
    @Override public EnumLineStyle getLineStyle() { return lineStyle; }
    public void setLineStyle(EnumLineStyle lineStyle) { this.lineStyle = lineStyle; }
    private LineArrowEnum lineArrow;
    @Override public LineArrowEnum getLineArrow() { return lineArrow; }
    public void setLineArrow(LineArrowEnum lineArrow) { this.lineArrow = lineArrow; }
    private LineArrowPositionEnum lineArrowPosition;
    @Override public LineArrowPositionEnum getLineArrowPosition() { return lineArrowPosition; }
    public void setLineArrowPosition(LineArrowPositionEnum lineArrowPosition) { this.lineArrowPosition = lineArrowPosition; }
    private LineZOrderEnum lineZOrder;
    @Override public LineZOrderEnum getLineZOrder() { return lineZOrder; }
    public void setLineZOrder(LineZOrderEnum lineZOrder) { this.lineZOrder = lineZOrder; }

    private OMActiveObjectClass agentType;
    @Override public OMActiveObjectClass getAgentType() { return agentType; }
    public void setAgentType(OMActiveObjectClass agentType) { this.agentType = agentType; }
    /**
     * Setting this side does not set the peer's own field, so a symmetric pair needs both links
     * set.
     */
    private OMAgentLink bidirectionalPeer;
    @Override public OMAgentLink getBidirectionalPeer() { return bidirectionalPeer; }
    public void setBidirectionalPeer(OMAgentLink bidirectionalPeer) { this.bidirectionalPeer = bidirectionalPeer; }
    /**
     * The setter copies the given list into a new ArrayList, so the field is never null and later
     * changes to the caller's list do not show here; a null argument throws NullPointerException.
     * The getter returns the live list, so callers can add to it in place.
     */
    private List<OMItemReference<OMEntryPoint>> statechartRefs = new ArrayList<>();
    @Override public List<OMItemReference<OMEntryPoint>> getStatechartRefs() { return statechartRefs; }
    @Override public void setStatechartRefs(List<OMItemReference<OMEntryPoint>> statechartRefs) { this.statechartRefs = new ArrayList<>(statechartRefs); }

    /**
     * There is no setter, so every link reports "Object".
     */
    private String messageType = "Object";
    @Override public String getMessageType() { return messageType; }
}

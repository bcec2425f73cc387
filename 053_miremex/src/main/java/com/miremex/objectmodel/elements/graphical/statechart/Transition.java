/*
 * Holds a statechart transition's endpoints, firing settings and drawing data. setSource and
 * setTarget keep both sides of the link in step: a state previously at that end loses this
 * transition from its outgoing or incoming connections, and a new state end gains it. Endpoints
 * that are not states, and null, are stored without that bookkeeping. The annotated fields carry
 * the property names given in their annotations; the remaining fields are plain stored values.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A transition of a statechart. Setting its source or target lists it as outgoing or incoming at
 * that state.
 */
public class Transition extends AbstractStateChartElement implements OMTransition {

    private IConnectable source;
    private IConnectable target;
    /**
     * A new transition starts with the timeout trigger and, further down, the unconditional
     * message filter, so neither getter returns null unless null is set.
     */
    private TriggerEnum trigger = TriggerEnum.timeout;
    @CodeField
    @Property("Guard")
    private String guard;
    @CodeField
    @Property("Action")
    private String action;
    @CodeField
    @Property("Condition")
    private String condition;
    @CodeField
    @Property("Timeout")
    private ICodeUnitValue<?, TimeUnits> timeout;
    @CodeField
    @Property("Rate")
    private ICodeUnitValue<?, RateUnits> rate;
    @CodeField
    @Property("Equals Expression")
    private String equalsExpression;
    @CodeField
    @Property("Satisfies Expression")
    private String satisfiesExpression;
    @CodeField
    @Property("Message Type")
    private String messageType;
    private MessageFilterTypeEnum filterType = MessageFilterTypeEnum.unconditionally;
    /**
     * Starts false, so a transition is not the default one until setDefaultTransition(true) is
     * called.
     */
    private boolean defaultTransition;
    /**
     * Starts as a new GPointList, so getPointList does not return null unless setPointList is
     * given null.
     */
    private OMPointList<?> pointList = new GPointList<>();
    private double iconOffset;

    @Override public OMPointList<?> getPointList() { return pointList; }
    public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
    @Override public double getIconOffset() { return iconOffset; }
    public void setIconOffset(double iconOffset) { this.iconOffset = iconOffset; }

    @Override
    public IConnectable getSource() {
        return source;
    }

    @Override
    public void setSource(IConnectable source) {
        // The old source state is detached before the field changes, so moving a transition leaves
        // it out of the previous state's outgoing connections, and setting null only detaches it.
        if (this.source instanceof OMBaseState) {
            ((OMBaseState) this.source).removeOutgoingConnection(this);
        }
        this.source = source;
        if (source instanceof OMBaseState) {
            ((OMBaseState) source).getOutgoingConnections().add(this);
        }
    }

    @Override
    public IConnectable getTarget() {
        return target;
    }

    @Override
    public void setTarget(IConnectable target) {
        // Mirrors setSource for the incoming side: the old target state drops this transition
        // before a new state target lists it.
        if (this.target instanceof OMBaseState) {
            ((OMBaseState) this.target).removeIncomingConnection(this);
        }
        this.target = target;
        if (target instanceof OMBaseState) {
            ((OMBaseState) target).getIncomingConnections().add(this);
        }
    }

    /**
     * @return true if the transition leaves a branch (it has no trigger of its own)
     */
    public boolean exitsFromBranch() {
        // Decided only by the source's current type, so the answer changes whenever setSource
        // moves the transition onto or off a branch.
        return source instanceof OMBranch;
    }

    @Override
    public TriggerEnum getTrigger() {
        return trigger;
    }

    @Override
    public void setTrigger(TriggerEnum trigger) {
        this.trigger = trigger;
    }

    @Override
    public String getGuard() {
        return guard;
    }

    @Override
    public void setGuard(String guard) {
        this.guard = guard;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public ICodeUnitValue<?, TimeUnits> getTimeout() {
        return timeout;
    }

    public void setTimeout(ICodeUnitValue<?, TimeUnits> timeout) {
        this.timeout = timeout;
    }

    @Override
    public ICodeUnitValue<?, RateUnits> getRate() {
        return rate;
    }

    public void setRate(ICodeUnitValue<?, RateUnits> rate) {
        this.rate = rate;
    }

    @Override
    public String getEqualsExpression() {
        return equalsExpression;
    }

    public void setEqualsExpression(String equalsExpression) {
        this.equalsExpression = equalsExpression;
    }

    @Override
    public String getSatisfiesExpression() {
        return satisfiesExpression;
    }

    public void setSatisfiesExpression(String satisfiesExpression) {
        this.satisfiesExpression = satisfiesExpression;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public MessageFilterTypeEnum getFilterType() {
        return filterType;
    }

    @Override
    public void setFilterType(MessageFilterTypeEnum filterType) {
        this.filterType = filterType;
    }

    @Override
    public boolean isDefaultTransition() {
        return defaultTransition;
    }

    @Override
    public void setDefaultTransition(boolean defaultTransition) {
        this.defaultTransition = defaultTransition;
    }
}

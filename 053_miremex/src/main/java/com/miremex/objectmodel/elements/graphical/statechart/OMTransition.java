package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * A transition of a statechart.
 */
public interface OMTransition extends OMAbstractStateChartElement, IConnection, IEngineClassPresenter {

    TriggerEnum getTrigger();

    void setTrigger(TriggerEnum trigger);

    String getGuard();

    void setGuard(String guard);

    String getAction();

    void setAction(String action);

    ICodeValue getCondition();

    void setCondition(ICodeValue condition);

    String getMessageType();

    void setMessageType(String messageType);

    MessageFilterTypeEnum getFilterType();

    void setFilterType(MessageFilterTypeEnum filterType);

    boolean isDefaultTransition();

    void setDefaultTransition(boolean defaultTransition);

    /** @return the transition's points, relative to its location */
    OMPointList getPointList();

    /** @return the offset of the trigger icon along the transition */
    double getIconOffset();
}

package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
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

    String getCondition();

    void setCondition(String condition);

    /** @return the timeout of a timeout transition */
    ICodeUnitValue<?, TimeUnits> getTimeout();

    /** @return the rate of a rate transition */
    ICodeUnitValue<?, RateUnits> getRate();

    /** @return the value a message must equal (filter "equals to") */
    String getEqualsExpression();

    /** @return the condition a message must satisfy (filter "satisfies") */
    String getSatisfiesExpression();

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

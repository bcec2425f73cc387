package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A while loop of an action chart: its body runs as long as its condition holds, tested before each run.
 */
public class WhileLoop extends AbstractLoop implements OMWhileLoop {

    @CodeField
    @Property("Condition Code")
    private String conditionCode;

    @Override public String getConditionCode() { return conditionCode; }
    public void setConditionCode(String conditionCode) { this.conditionCode = conditionCode; }
}

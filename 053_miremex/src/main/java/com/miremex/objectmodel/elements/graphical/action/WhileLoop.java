package com.miremex.objectmodel.elements.graphical.action;

/**
 * A while loop of an action chart: its body runs as long as its condition holds, tested before each run.
 */
public class WhileLoop extends AbstractLoop implements OMWhileLoop {

    private String conditionCode;

    @Override public String getConditionCode() { return conditionCode; }
    public void setConditionCode(String conditionCode) { this.conditionCode = conditionCode; }
}

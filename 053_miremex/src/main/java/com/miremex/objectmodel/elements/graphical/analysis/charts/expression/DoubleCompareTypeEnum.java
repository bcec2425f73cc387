package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * Values of the double compare type setting of model elements.
 */
public enum DoubleCompareTypeEnum {
    GREATER(">"),
    GREATER_OR_EQUALS(">="),
    LESS("<"),
    LESS_OR_EQUALS("<="),
    EQUALS("=="),
    NOT_EQUALS("!=");

    private final String cloudOperator;

    DoubleCompareTypeEnum(String cloudOperator) {
        this.cloudOperator = cloudOperator;
    }

    /**
     * @return the comparison as the cloud dashboard writes it
     */
    public String getCloudOperator() {
        return cloudOperator;
    }
}

package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the constraint type setting of model elements.
 */
public enum ConstraintTypeEnum {
    LESS_OR_EQUAL("COptQuestLEConstraint"),
    EQUALS("COptQuestEQConstraint"),
    MORE_OR_EQUAL("COptQuestGEConstraint");

    private final String optQuestType;

    ConstraintTypeEnum(String optQuestType) {
        this.optQuestType = optQuestType;
    }

    /**
     * @return the simple name of the optimizer's class for a linear constraint of this type
     */
    public String getOptQuestType() {
        return optQuestType;
    }
}

package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the requirement type setting of model elements.
 */
public enum RequirementTypeEnum {
    LESS_OR_EQUAL("COptQuestLERequirement"),
    MORE_OR_EQUAL("COptQuestGERequirement");

    private final String optQuestType;

    RequirementTypeEnum(String optQuestType) {
        this.optQuestType = optQuestType;
    }

    /**
     * @return the simple name of the optimizer's class for a requirement of this type
     */
    public String getOptQuestType() {
        return optQuestType;
    }
}

package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the rack configuration type setting of model elements.
 */
public enum RackConfigurationTypeEnum {
    SINGLE_BAY(1),
    BACK_TO_BACK(2);

    private final int unitsInBay;

    RackConfigurationTypeEnum(int unitsInBay) {
        this.unitsInBay = unitsInBay;
    }

    /**
     * @return how many rack units stand side by side in a bay between two aisles
     */
    public int getUnitsInBay() {
        return unitsInBay;
    }
}

package com.miremex.objectmodel.elements;

/**
 * Values of the flow charts usage setting of model elements.
 */
public enum FlowChartsUsage {
    RAIL_CAR,
    ENTITY,
    RESOURCE_UNIT,
    MATERIAL_ITEM,
    TRANSPORTER,
    PED,
    TRAIN,
    CAR
}

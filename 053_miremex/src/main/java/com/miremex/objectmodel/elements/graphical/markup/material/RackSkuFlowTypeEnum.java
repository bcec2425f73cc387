package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the rack sku flow type setting of model elements.
 */
public enum RackSkuFlowTypeEnum {
    FIFO,
    LIFO,
    DOUBLE_ENTRY
}

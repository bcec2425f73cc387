package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the storage service type setting of model elements.
 */
public enum StorageServiceTypeEnum {
    STACKER_CRANES,
    EXTERNAL
}

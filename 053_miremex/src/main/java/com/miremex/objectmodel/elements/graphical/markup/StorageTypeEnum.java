package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Values of the storage type setting of model elements.
 */
public enum StorageTypeEnum {
    oneAisle,
    twoAisles,
    twoStorages
}

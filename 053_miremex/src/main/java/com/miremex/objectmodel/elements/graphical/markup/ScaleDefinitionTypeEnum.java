/*
 * Names the two ways a space's scale can be defined.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public enum ScaleDefinitionTypeEnum {
    EXPLICITLY_DEFINED, BASED_ON_LENGTH;
}

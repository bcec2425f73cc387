package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Values of the editor control setting of model elements.
 */
public enum EditorControlEnum {
    TEXT_BOX,
    CHECK_BOX,
    RADIO_BUTTONS,
    COMBO,
    EDITABLE_COMBO,
    SLIDER,
    CALENDAR,
    FILE_CHOOSER,
    HYPER_ARRAY_EDITOR,
    ONE_DIMENSIONAL_ARRAY,
    TWO_DIMENSIONAL_ARRAY
}

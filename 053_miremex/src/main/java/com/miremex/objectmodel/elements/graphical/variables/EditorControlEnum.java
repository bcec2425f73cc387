package com.miremex.objectmodel.elements.graphical.variables;

/**
 * The control that edits a parameter's value in the properties of an agent.
 */
public enum EditorControlEnum {
    TEXT_BOX,
    CHECK_BOX,
    COMBO,
    EDITABLE_COMBO,
    RADIO_BUTTONS,
    SLIDER,
    CALENDAR,
    FILE_CHOOSER,
    ONE_DIMENSIONAL_ARRAY,
    TWO_DIMENSIONAL_ARRAY,
    HYPER_ARRAY_EDITOR,
    AGENT_CREATOR,
    PROFILE_CREATOR,
    COLOR_PICKER,
    ELEMENT_CHOOSER,
    AGENT_CLASS,
    ROTATION_EDITOR,
    DATABASE_TABLE_COMBO,
    UNIT_EDITOR
}

package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A group of radio buttons.
 */
public class RadioButtons extends Control implements OMRadioButtons {
}
